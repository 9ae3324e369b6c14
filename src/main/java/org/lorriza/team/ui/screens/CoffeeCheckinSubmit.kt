/*
 * Sends the check-in checklist to the API client and turns its Result into UI effects. The four
 * booleans become a map keyed by string names, and the member id and code come from the
 * preferences. On failure only a toast appears.
 */
package org.lorriza.team.ui.screens

import androidx.compose.runtime.MutableState
import org.lorriza.team.data.BriefingCoffeeApiClient
import org.lorriza.team.data.TeamPreferences
import org.lorriza.team.ui.Toast

/** Sendet den Check-in der Saeco; meldet der Hub einen Fehler, wird der Stoerungsdialog mit "display_error" geoeffnet. Danach wird der Status neu geladen. */
internal suspend fun submitCoffeeCheckin(
    context: Any,
    prefs: TeamPreferences,
    ciDisplay: kotlin.String,
    ciVisual: kotlin.Boolean,
    ciWater: kotlin.Boolean,
    ciBeans: kotlin.Boolean,
    ciCup: kotlin.Boolean,
    ciNotes: kotlin.String,
    faultSymptom: MutableState<kotlin.String>,
    faultLockMachine: MutableState<kotlin.Boolean>,
    showFaultDialog: MutableState<kotlin.Boolean>,
    reload: () -> Unit,
) {
    BriefingCoffeeApiClient.submitCoffeeCheckin(
        ciDisplay,
        mapOf("visual" to ciVisual, "water" to ciWater, "beans" to ciBeans, "cup" to ciCup),
        ciNotes,
        prefs.memberId,
        prefs.memberCode,
    ).onSuccess { res ->
        Toast.makeText(context, "Saeco Check-In gespeichert!", Toast.LENGTH_SHORT).show()
        // The symptom and the lock flag are set before the flag that shows the dialog, and a
        // check-in fault leaves the machine unlocked.
        if (res.openFaultDialog) { faultSymptom.value = "display_error"; faultLockMachine.value = false; showFaultDialog.value = true }
        // The reload runs whether or not the dialog opens, but never after a failure.
        reload()
    }.onFailure { e -> Toast.makeText(context, e.message ?: "Fehler", Toast.LENGTH_LONG).show() }
}
