/*
 * Creates a new article on the server, then inserts it into the local database and reloads the
 * shared item list. It then selects the article for the receipt form with its cost and quantity
 * one, closes the create dialog and clears the name field. A server failure is thrown before any
 * local or UI change.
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
// Save a newly created article (local + server)
// Keeps the item selected (selectedItemForReceipt is set to it).
// ─────────────────────────────────────────────────────────────────────────────
internal suspend fun saveNewArticle(
    newItem: KioskItem,
    dbHelper: TeamDatabaseHelper,
    ekCents: Int,
    context: Any,
    coroutineScope: CoroutineScope,
    itemsList: MutableState<List<KioskItem>>,
    activeSession: MutableState<CashSession?>,
    prefs: TeamPreferences?,
    selectedItemForReceipt: MutableState<KioskItem?>,
    itemCostInput: MutableState<String>,
    itemQtyInput: MutableState<String>,
    showCreateArticleDialog: MutableState<Boolean>,
    newArticleName: MutableState<String>
) {
    ApiClient.saveArticle(newItem).getOrThrow()
    dbHelper.upsertSingleKioskItem(newItem)
    refreshItems(dbHelper, coroutineScope, itemsList, activeSession, prefs)
    // Keep item selected
    selectedItemForReceipt.value = newItem
    // The form cost comes from the ekCents argument rather than from newItem, so 350 gives "3.50"
    // with a dot separator.
    itemCostInput.value = String.format(Locale.US, "%.2f", ekCents / 100.0)
    itemQtyInput.value = "1"
    showCreateArticleDialog.value = false
    newArticleName.value = ""
    Toast.makeText(context, "✅ Artikel angelegt & ausgewählt!", Toast.LENGTH_SHORT).show()
}
