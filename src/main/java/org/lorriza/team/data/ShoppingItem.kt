package org.lorriza.team.data

/**
 * One item on the shared shopping list.
 */
data class ShoppingItem(
    val id: Int,
    val itemName: String,
    val category: String = "sonstiges",
    val quantityHint: String? = null,
    val status: String = "open",
    val addedByName: String = "",
)
