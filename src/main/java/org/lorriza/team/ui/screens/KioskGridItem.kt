/*
 * Draws one grid cell as a clickable white card for the item at index, showing how many of it the
 * cart holds. The count comes from the shared cart state, keyed by item id, and the same state is
 * passed to kioskItemClick to build the click handler.
 */
package org.lorriza.team.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import org.lorriza.team.data.KioskItem

@Composable
internal fun KioskGridItem(
    scope: LazyGridItemScope,
    index: Int,
    items: List<KioskItem>,
    cart: MutableState<Map<String, Int>>,
) {
    val item = items[index]
    // An item missing from the cart shows 0; reading cart.value here makes the card redraw
    // whenever the map changes.
    val quantity = cart.value[item.id] ?: 0
    // The handler is rebuilt only when item changes, because cart is not a remember key and a new
    // cart state object is not picked up.
    val onClick = remember(item) { item.kioskItemClick(cart) }
    Card(
        modifier =
            Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
    ) {
        KioskCardContent(item, quantity)
    }
}
