package org.lorriza.team.data

/** Categories of kiosk articles; the chips show the names. */
enum class ItemCategory { KAFFEE, GETRAENKE, SNACKS, SONSTIGES }

/** Cash transaction types; the name is what the portal and the local database store. */
enum class TransactionType { SALE, DONATION, LIBRARY_FEE, PAYOUT }

/** A kiosk article; prices are whole cents. */
data class KioskItem(
    val id: String,
    val name: String,
    val priceCents: Int,
    val costCents: Int = 0,
    val barcode: String? = null,
    val category: ItemCategory = ItemCategory.SONSTIGES,
)
