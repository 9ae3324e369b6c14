/*
 * Adds one FilterChip per category to a lazy list; a chip appears selected when its category
 * equals the shared state's value, and tapping writes that category into that state.
 */
package org.lorriza.team.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import org.lorriza.team.data.ItemCategory

// One filter chip per category; tapping a chip selects that category
internal fun LazyListScope.itemCategoryChips(
    categories: List<ItemCategory>,
    selectedCategory: MutableState<ItemCategory?>
) {
    // Tapping an already selected chip writes the same value again, so chips here never clear the
    // selection to null.
    items(categories) { category ->
        FilterChip(
            selected = selectedCategory.value == category,
            onClick = { selectedCategory.value = category },
            label = { Text(category.name) }
        )
    }
}
