package org.lorriza.team.ui.screens

import androidx.compose.runtime.MutableState
import org.lorriza.team.data.KioskItem

/** A tap on an article card: one more of it in the cart (cart maps article id to quantity). */
internal fun KioskItem.kioskItemClick(cart: MutableState<Map<String, Int>>): () -> Unit = {
    cart.value = cart.value + (id to (cart.value[id] ?: 0) + 1)
}
