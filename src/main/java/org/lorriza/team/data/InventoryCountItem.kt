package org.lorriza.team.data

/** Stok sayımı için tek bir envanter kalemi. */
data class InventoryCountItem(
    val id: String,
    val name: String,
    val category: ItemCategory,
    val barcode: String? = null,
    val countedQuantity: Int = 0
)
