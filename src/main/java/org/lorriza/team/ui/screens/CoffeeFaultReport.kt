/*
 * Sends a fault report for the coffee machine and handles the reply. The symptom, description and
 * lock flag are read from the dialog's state holders, and the member id and code come from prefs.
 * On success the dialog closes, the description is cleared, a toast tells whether the machine was
 * locked, and the machine status is reloaded. On failure, only a toast with the error message is
 * shown and the dialog state stays as it was.
 */
package org.lorriza.team.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import org.lorriza.team.data.BriefingCoffeeApiClient
import org.lorriza.team.data.CoffeeStatusData
import org.lorriza.team.data.TeamPreferences
import org.lorriza.team.ui.Toast

class CoffeeFaultReport(
    private val prefs: TeamPreferences,
    private val faultSymptomState: MutableState<String>,
    private val faultDescState: MutableState<String>,
    private val faultLockMachineState: MutableState<Boolean>,
    private val context: Any,
    private val showFaultDialogState: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val isLoadingState: MutableState<Boolean>,
    private val errorMsgState: MutableState<String>,
    private val statusState: MutableState<CoffeeStatusData>
) {
    suspend operator fun invoke() {
        val result = BriefingCoffeeApiClient.reportCoffeeFault(
            symptomCode = readFaultSymptom(faultSymptomState),
            description = readFaultDesc(faultDescState),
            lockMachine = readFaultLockMachine(faultLockMachineState),
            memberId = prefs.memberId,
            memberCode = prefs.memberCode
        )
        result.onSuccess { fb ->
            setShowFaultDialog(showFaultDialogState, false)
            // The symptom and lock flag are not reset here, so the next report starts with the
            // previous choices.
            setFaultDesc(faultDescState, "")
            Toast.makeText(
                context,
                if (fb.machineLocked) "Störung gemeldet & Maschine GESPERRT!"
                else "Störung gemeldet!",
                Toast.LENGTH_LONG
            ).show()
            // The reload runs only after a successful report, so that statusState can pick up a
            // lock set by the server.
            reloadCoffeeMachine(scope, isLoadingState, errorMsgState, prefs, statusState)
        }
        result.onFailure { e ->
            Toast.makeText(context, "Fehler: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }
}
