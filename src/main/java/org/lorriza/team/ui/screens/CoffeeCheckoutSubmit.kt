/*
 * Sends the check-out checklist and health flag to the API client and maps the Result onto UI
 * effects, in the same shape as the check-in submit. Five booleans become a string-keyed map, and
 * the identity comes from the preferences. A failure only shows a long toast with the error
 * message, or "Fehler" when the message is null.
 */
package org.lorriza.team.ui.screens

import androidx.compose.runtime.MutableState
import org.lorriza.team.data.BriefingCoffeeApiClient
import org.lorriza.team.data.TeamPreferences
import org.lorriza.team.ui.Toast

/** Sendet den Check-out der Saeco samt Health-Angabe; meldet der Hub einen Fehler, wird der Stoerungsdialog mit "pump_dull_trickle" und gesperrter Maschine geoeffnet. Danach wird der Status neu geladen. */
internal suspend fun submitCoffeeCheckout(
    context: Any,
    health: kotlin.Boolean,
    prefs: TeamPreferences,
    coGroundsWhileOn: kotlin.Boolean,
    coWaterEmpty: kotlin.Boolean,
    coMilkDone: kotlin.Boolean,
    coWipe: kotlin.Boolean,
    coPowerOff: kotlin.Boolean,
    coNotes: kotlin.String,
    faultSymptom: MutableState<kotlin.String>,
    faultLockMachine: MutableState<kotlin.Boolean>,
    showFaultDialog: MutableState<kotlin.Boolean>,
    reload: () -> Unit,
) {
    // health is passed apart from the checklist map, whose five keys each name one step.
    BriefingCoffeeApiClient.submitCoffeeCheckout(
        health,
        mapOf(
            "grounds_while_on" to coGroundsWhileOn,
            "water_empty" to coWaterEmpty,
            "milk_done" to coMilkDone,
            "wipe" to coWipe,
            "power_off" to coPowerOff,
        ),
        coNotes,
        prefs.memberId,
        prefs.memberCode,
    ).onSuccess { res ->
        Toast.makeText(context, "Saeco Check-Out gespeichert!", Toast.LENGTH_SHORT).show()
        // Unlike check-in, a fault reported here opens the dialog with the machine locked.
        if (res.openFaultDialog) { faultSymptom.value = "pump_dull_trickle"; faultLockMachine.value = true; showFaultDialog.value = true }
        // The reload follows the toast and any dialog setup, and runs only on success.
        reload()
    }.onFailure { e -> Toast.makeText(context, e.message ?: "Fehler", Toast.LENGTH_LONG).show() }
}
