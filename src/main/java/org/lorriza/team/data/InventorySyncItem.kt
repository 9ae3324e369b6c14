package org.lorriza.team.data

/**
 * Counted quantity of one item, with optional batch details.
 */
data class InventorySyncItem(
    val itemId: String,
    val countedQty: Int,
    val batches: List<InventoryBatchEntry>? = null
)
