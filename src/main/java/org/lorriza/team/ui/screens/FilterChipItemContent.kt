/*
 * Renders one sub-tab filter chip in a lazy list; the chip is selected when its tab equals
 * subTab's value, and clicking it runs SelectSubTab.
 */
package org.lorriza.team.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import org.lorriza.team.ui.theme.LorriZaRed

internal class FilterChipItemContent(
    private val items: Array<Any?>,
    private val subTab: MutableState<BriefingSubTab>,
    private val isPL: Boolean
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // items must hold only BriefingSubTab values, or this cast throws.
        val tab = items[index] as BriefingSubTab
        val selected = subTab.value == tab
        // Remembered per tab ordinal, so recompositions reuse the handler while this slot shows
        // the same tab.
        val onClick: () -> Unit = remember(tab.ordinal) { SelectSubTab(tab, subTab) }
        FilterChip(
            selected = selected,
            onClick = onClick,
            label = { SubTabLabel(isPL, tab, selected).invoke() },
            colors = FilterChipDefaults.filterChipColors(
                selectedContainerColor = LorriZaRed,
                selectedLabelColor = Color.White
            )
        )
    }
}
