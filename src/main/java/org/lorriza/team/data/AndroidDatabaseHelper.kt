package org.lorriza.team.data

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Local SQLite store of kiosk articles and cash transactions. All values go in as parameters or
 * ContentValues, never spliced into SQL text.
 */
class AndroidDatabaseHelper private constructor(private val appContext: Context) :
    SQLiteOpenHelper(appContext, "team.db", null, 1), TeamDatabaseHelper {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE kiosk_items (id TEXT PRIMARY KEY, name TEXT NOT NULL, price_cents INTEGER NOT NULL, " +
                "cost_cents INTEGER NOT NULL DEFAULT 0, barcode TEXT, category TEXT NOT NULL)"
        )
        db.execSQL(
            "CREATE TABLE cash_transactions (id INTEGER PRIMARY KEY AUTOINCREMENT, session_id INTEGER NOT NULL, " +
                "type TEXT NOT NULL, amount_cents INTEGER NOT NULL, description TEXT NOT NULL, person_name TEXT, " +
                "created_at INTEGER NOT NULL)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS kiosk_items")
        db.execSQL("DROP TABLE IF EXISTS cash_transactions")
        onCreate(db)
    }

    override fun getAllKioskItems(): List<KioskItem> =
        readableDatabase.query("kiosk_items", null, null, null, null, null, "name").use { c ->
            val items = mutableListOf<KioskItem>()
            while (c.moveToNext()) {
                val barcodeCol = c.getColumnIndexOrThrow("barcode")
                val category = c.getString(c.getColumnIndexOrThrow("category"))
                items.add(
                    KioskItem(
                        id = c.getString(c.getColumnIndexOrThrow("id")),
                        name = c.getString(c.getColumnIndexOrThrow("name")),
                        priceCents = c.getInt(c.getColumnIndexOrThrow("price_cents")),
                        costCents = c.getInt(c.getColumnIndexOrThrow("cost_cents")),
                        barcode = if (c.isNull(barcodeCol)) null else c.getString(barcodeCol),
                        category = ItemCategory.entries.firstOrNull { it.name == category } ?: ItemCategory.SONSTIGES,
                    )
                )
            }
            items
        }

    /** Inserts the article or replaces the stored one with the same id. */
    override fun upsertSingleKioskItem(item: KioskItem) {
        val values = ContentValues().apply {
            put("id", item.id)
            put("name", item.name)
            put("price_cents", item.priceCents)
            put("cost_cents", item.costCents)
            put("barcode", item.barcode)
            put("category", item.category.name)
        }
        writableDatabase.insertWithOnConflict("kiosk_items", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    override fun updateItemBarcode(itemId: String, barcode: String) {
        writableDatabase.update("kiosk_items", ContentValues().apply { put("barcode", barcode) }, "id = ?", arrayOf(itemId))
    }

    /** Returns the new row id, or -1 when the insert failed. */
    override fun addTransaction(sessionId: Long, type: TransactionType, amountCents: Int, description: String, personNameText: String?): Long {
        val values = ContentValues().apply {
            put("session_id", sessionId)
            put("type", type.name)
            put("amount_cents", amountCents)
            put("description", description)
            put("person_name", personNameText)
            put("created_at", System.currentTimeMillis())
        }
        return writableDatabase.insert("cash_transactions", null, values)
    }

    override fun getSessionTotals(sessionId: Long): Map<TransactionType, Int> =
        readableDatabase.rawQuery(
            "SELECT type, SUM(amount_cents) FROM cash_transactions WHERE session_id = ? GROUP BY type",
            arrayOf(sessionId.toString())
        ).use { c ->
            val totals = mutableMapOf<TransactionType, Int>()
            while (c.moveToNext()) {
                val type = TransactionType.entries.firstOrNull { it.name == c.getString(0) } ?: continue
                totals[type] = c.getInt(1)
            }
            totals
        }

    companion object {
        private var instance: AndroidDatabaseHelper? = null

        /** One helper per application; a new application (as in each Robolectric test) gets a new one. */
        @Synchronized
        fun getInstance(context: Context): AndroidDatabaseHelper {
            val app = context.applicationContext ?: context
            return instance?.takeIf { it.appContext === app } ?: AndroidDatabaseHelper(app).also { instance = it }
        }
    }
}
