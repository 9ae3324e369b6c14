/*
 * Links a barcode to an existing item on the server first, then stores it locally, reloads the
 * shared item list and refills the receipt form for that item. A failed server call is thrown to
 * the caller before anything local changes, so the database and the form stay as they were.
 */
package org.lorriza.team.ui.screens

import androidx.compose.runtime.MutableState
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import org.lorriza.team.data.ApiClient
import org.lorriza.team.data.CashSession
import org.lorriza.team.data.KioskItem
import org.lorriza.team.data.TeamDatabaseHelper
import org.lorriza.team.data.TeamPreferences
import org.lorriza.team.ui.Toast

// ─────────────────────────────────────────────────────────────────────────────
// Save a barcode to an existing item (local + server)
// Does NOT change selectedItemForReceipt to null – keeps it selected.
// ─────────────────────────────────────────────────────────────────────────────
internal suspend fun linkBarcodeToItem(
    item: KioskItem,
    bc: String,
    dbHelper: TeamDatabaseHelper,
    context: Any,
    coroutineScope: CoroutineScope,
    itemsList: MutableState<List<KioskItem>>,
    activeSession: MutableState<CashSession?>,
    prefs: TeamPreferences?,
    selectedItemForReceipt: MutableState<KioskItem?>,
    itemCostInput: MutableState<String>,
    itemQtyInput: MutableState<String>,
    showLinkBarcodePicker: MutableState<Boolean>
) {
    ApiClient.linkBarcode(item.id, bc).getOrThrow()
    dbHelper.updateItemBarcode(item.id, bc)
    refreshItems(dbHelper, coroutineScope, itemsList, activeSession, prefs)
    // Keep item selected; update cost input to current price
    selectedItemForReceipt.value = item.copy(barcode = bc)
    // Cost is kept in cents and shown with two decimals and a dot separator: 1250 cents gives
    // "12.50".
    itemCostInput.value = String.format(Locale.US, "%.2f", item.costCents / 100.0)
    itemQtyInput.value = "1"
    showLinkBarcodePicker.value = false
    Toast.makeText(context, "Barcode verknüpft mit ${item.name}!", Toast.LENGTH_SHORT).show()
}
