/*
 * Runs the end-of-shift cash count. It loads the active cash session from the server once, reads
 * that session's booked totals from the local database, and on every recomposition derives the
 * expected amount, difference, base and skim from the typed counts. All inputs sit in remembered
 * state, so each change recomputes the figures, and the same values go to the summary card and to
 * the close request. Closing sends these figures to the server and, on success, clears the local
 * session markers before navigating to the shift start.
 */
package org.lorriza.team.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.lorriza.team.data.ApiClient
import org.lorriza.team.data.CashSession
import org.lorriza.team.data.TeamDatabaseHelper
import org.lorriza.team.data.TeamPreferences
import org.lorriza.team.data.TransactionType
import org.lorriza.team.ui.LocalContext
import org.lorriza.team.ui.Toast
import org.lorriza.team.ui.theme.AccentAmber
import org.lorriza.team.ui.theme.LorriZaRed
import org.lorriza.team.ui.theme.TextSecondary

@Composable
fun CashCountScreen(prefs: TeamPreferences, db: TeamDatabaseHelper, navigate: (String) -> Unit) {
    val context = LocalContext.current
    // Results come back on the main thread, where Toast must run.
    val coroutineScope = rememberCoroutineScope { Dispatchers.Main }
    // Number of pieces per denomination (cents), as typed.
    val counts = remember { mutableStateOf<Map<Int, String>>(emptyMap()) }
    val session = remember { mutableStateOf<CashSession?>(null) }
    val totals = remember { mutableStateOf<Map<TransactionType, Int>>(emptyMap()) }
    val baseInput = remember { mutableStateOf("") }
    val note = remember { mutableStateOf("") }
    val errorMsg = remember { mutableStateOf("") }
    val isClosing = remember { mutableStateOf(false) }

    // Runs once when the screen enters composition, because the key Unit never changes.
    LaunchedEffect(Unit) { withContext(Dispatchers.Main) {
        ApiClient.fetchActiveCashSession()
            .onSuccess { active ->
                session.value = active
                // The locally stored session id wins over the id of the session the server
                // reports. The totals stay empty when neither id exists.
                val id = prefs.activeSessionId ?: active?.id
                if (id != null) totals.value = db.getSessionTotals(id)
                // By default the opening float stays in the register for the next shift.
                if (active != null && baseInput.value.isEmpty()) {
                    // Locale.US forces a dot as the decimal separator, so 15000 cents becomes
                    // "150.00". The isEmpty check keeps any base the user has already typed.
                    baseInput.value = String.format(Locale.US, "%.2f", active.openingFloatCents / 100.0)
                }
            }
            .onFailure { errorMsg.value = "Kassensitzung nicht geladen: ${it.message}" }
    } }

    // Same precedence as in the loading step, so a stored id is usable before, or without, the
    // server response.
    val sessionId = prefs.activeSessionId ?: session.value?.id
    // Sums all typed entries. For example, {2000: "3", 50: "4"} gives 6000 + 200 = 6200, and
    // unparseable entries add 0.
    val countedCents = counts.value.entries.sumOf { (cents, text) -> cents * (text.toIntOrNull() ?: 0) }
    val openingCents = session.value?.openingFloatCents ?: 0
    val salesCents = totals.value[TransactionType.SALE] ?: 0
    val donationsCents = totals.value[TransactionType.DONATION] ?: 0
    val libraryFeesCents = totals.value[TransactionType.LIBRARY_FEE] ?: 0
    val payoutsCents = totals.value[TransactionType.PAYOUT] ?: 0
    // Opening float plus all incoming bookings minus payouts, for example 10000 + 2500 + 500 + 0 −
    // 1000 = 12000. Missing transaction types count as 0.
    val expectedCents = openingCents + salesCents + donationsCents + libraryFeesCents - payoutsCents
    // Positive means surplus and negative means shortfall: counted 11900 against expected 12000
    // gives −100.
    val diffCents = countedCents - expectedCents
    // An empty or unparseable base counts as 0, so the whole counted amount goes to the skim.
    val baseCents = parseEuroCents(baseInput.value) ?: 0
    // Whatever exceeds the base goes to the safe. A base above the counted amount gives a negative
    // skim, which is displayed and sent unchanged.
    val skimCents = countedCents - baseCents

    LazyColumn(
        modifier = Modifier.fillMaxSize().testTag("cash_count_list"),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        item(content = ComposableSingletonsCashCountScreenKt.screenHeader)
        item {
            val active = session.value
            // With a stored id but no loaded session yet, neither branch matches, and only a
            // possible error line is shown.
            when {
                sessionId == null -> Text("Keine aktive Kassensitzung.", color = AccentAmber, fontSize = 13.sp)
                active != null -> Text(
                    "Kassensitzung #$sessionId · ${active.volunteerName} seit ${active.startTime}",
                    color = TextSecondary, fontSize = 13.sp
                )
            }
            if (errorMsg.value.isNotEmpty()) Text(errorMsg.value, color = LorriZaRed, fontSize = 13.sp)
        }
        item(content = ComposableSingletonsCashCountScreenKt.banknotesHeading)
        items(NOTE_CENTS) { cents -> DenominationRow(cents, counts) }
        item(content = ComposableSingletonsCashCountScreenKt.coinsHeading)
        items(COIN_CENTS) { cents -> DenominationRow(cents, counts) }
        item {
            CashCountSummary(
                countedCents, openingCents, salesCents, donationsCents, libraryFeesCents, payoutsCents,
                expectedCents, diffCents, baseInput, skimCents
            )
        }
        item {
            OutlinedTextField(
                note.value, { note.value = it },
                label = ComposableSingletonsCashCountScreenKt.countNoteLabel,
                placeholder = ComposableSingletonsCashCountScreenKt.countNotePlaceholder,
                modifier = Modifier.fillMaxWidth().testTag("cash_note"),
            )
        }
        item {
            // Enabled only with a session id, a loaded server session and no close already in
            // progress, which blocks a second submission while one runs. The figures sent are
            // those of the composition that built this handler, which are the ones the summary
            // shows.
            Button(
                onClick = {
                    val id = sessionId ?: return@Button
                    isClosing.value = true
                    coroutineScope.launch {
                        ApiClient.closeCashSession(
                            id, countedCents, diffCents, baseCents, skimCents, salesCents,
                            donationsCents, libraryFeesCents, payoutsCents, expectedCents, note.value.trim()
                        ).onSuccess {
                            // Local markers are cleared before navigating, so the next screen no
                            // longer sees an active register.
                            prefs.activeSessionId = null
                            prefs.setCashActive(false)
                            Toast.makeText(context, "Kasse abgeschlossen. Differenz: ${signedEuro(diffCents)}", Toast.LENGTH_LONG).show()
                            navigate("SHIFT_START")
                        }.onFailure { errorMsg.value = "Abschluss fehlgeschlagen: ${it.message}" }
                        // Runs after either outcome, so the button is usable again after a
                        // failure.
                        isClosing.value = false
                    }
                },
                enabled = sessionId != null && session.value != null && !isClosing.value,
                colors = ButtonDefaults.buttonColors(containerColor = LorriZaRed),
                modifier = Modifier.fillMaxWidth(),
            ) { Text(if (isClosing.value) "Wird abgeschlossen …" else "Kasse schließen & Schicht beenden") }
        }
    }
}
