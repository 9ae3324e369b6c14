package org.lorriza.team.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.lorriza.team.data.ApiClient
import org.lorriza.team.data.CashSession
import org.lorriza.team.data.KioskItem
import org.lorriza.team.data.TeamDatabaseHelper
import org.lorriza.team.data.TeamPreferences

// ─────────────────────────────────────────────────────────────────────────────
// Load the articles from the portal into the local database and show the local list;
// also reload the open cash session (only the one in the preferences counts as ours).
// Offline, the local list and the last known session stay.
// ─────────────────────────────────────────────────────────────────────────────
internal fun refreshItems(
    dbHelper: TeamDatabaseHelper,
    coroutineScope: CoroutineScope,
    itemsList: MutableState<List<KioskItem>>,
    activeSession: MutableState<CashSession?>,
    prefs: TeamPreferences?
) {
    coroutineScope.launch {
        ApiClient.fetchArticles().onSuccess { articles -> articles.forEach { dbHelper.upsertSingleKioskItem(it) } }
        itemsList.value = dbHelper.getAllKioskItems()
        ApiClient.fetchActiveCashSession().onSuccess { session ->
            activeSession.value = session?.takeIf { it.id == prefs?.activeSessionId }
        }
    }
}
