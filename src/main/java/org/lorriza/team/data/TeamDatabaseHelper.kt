package org.lorriza.team.data

/** Local storage of kiosk articles and cash transactions. */
interface TeamDatabaseHelper {
    fun getAllKioskItems(): List<KioskItem>
    fun upsertSingleKioskItem(item: KioskItem)
    fun updateItemBarcode(itemId: String, barcode: String)
    fun addTransaction(sessionId: Long, type: TransactionType, amountCents: Int, description: String, personNameText: String?): Long
    /** Sum of the session's transactions per type, in cents; types without any are left out. */
    fun getSessionTotals(sessionId: Long): Map<TransactionType, Int>
}
