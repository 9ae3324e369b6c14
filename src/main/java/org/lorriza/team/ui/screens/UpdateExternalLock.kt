/*
 * Asks the API client to set the milk system to the external-locked mode for the current member. A
 * successful result hands the screen's loading, error and status state to reloadCoffeeMachine, and
 * a failed result writes its message into errorMsg.
 */
package org.lorriza.team.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import org.lorriza.team.data.BriefingCoffeeApiClient
import org.lorriza.team.data.CoffeeMachineConfigData
import org.lorriza.team.data.CoffeeStatusData
import org.lorriza.team.data.TeamPreferences

/** Setzt das Milchsystem auf "external_locked" und lädt bei Erfolg neu. */
internal class UpdateExternalLock(private val cfg: CoffeeMachineConfigData, private val prefs: TeamPreferences, private val scope: CoroutineScope, private val isLoading: MutableState<Boolean>, private val errorMsg: MutableState<String>, private val status: MutableState<CoffeeStatusData>) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(coroutineScope: CoroutineScope) {
        // The current descalingAdminOnly value from cfg is sent back unchanged, so only the milk
        // mode differs from the stored config.
        val r = BriefingCoffeeApiClient.updateCoffeeConfig(milkSystemMode = "external_locked",
        descalingAdminOnly = cfg.descalingAdminOnly,
        memberId = prefs.memberId,
        memberCode = prefs.memberCode)
        // On failure the error shows in errorMsg and status keeps its previous value.
        if (r.isSuccess) {
          reloadCoffeeMachine(scope, isLoading, errorMsg, prefs, status)
        }
        // An exception with a null message shows the fallback text "Fehler".
        r.onFailure { e -> errorMsg.value = e.message ?: "Fehler" }
    }
}
