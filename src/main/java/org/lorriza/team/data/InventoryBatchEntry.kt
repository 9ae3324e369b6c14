package org.lorriza.team.data

// ─── Inventory Data Classes ──────────────────────────────────────────────────

data class InventoryBatchEntry(
    val batchId: Long? = null,
    val batchNumber: String? = null,
    var quantity: Int = 0,
    var mhdDate: String? = null
)
