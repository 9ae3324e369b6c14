package org.lorriza.team.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import org.lorriza.team.data.BriefingCoffeeApiClient
import org.lorriza.team.data.CoffeeMachineConfigData
import org.lorriza.team.data.CoffeeStatusData
import org.lorriza.team.data.TeamPreferences

/** Behält das Milchsystem bei, setzt "Entkalkung nur durch Admin" auf [next] und lädt bei Erfolg neu. */
internal class UpdateMilkSystemMode(private val cfg: CoffeeMachineConfigData, private val next: Boolean, private val prefs: TeamPreferences, private val scope: CoroutineScope, private val isLoading: MutableState<Boolean>, private val errorMsg: MutableState<String>, private val status: MutableState<CoffeeStatusData>) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(coroutineScope: CoroutineScope) {
        // The milk mode comes from the cfg captured at construction, so a change made since then
        // would be overwritten.
        val r = BriefingCoffeeApiClient.updateCoffeeConfig(milkSystemMode = cfg.milkSystemMode,
        descalingAdminOnly = next,
        memberId = prefs.memberId,
        memberCode = prefs.memberCode)
        // On failure the error shows in errorMsg and status keeps its previous value.
        if (r.isSuccess) {
          reloadCoffeeMachine(scope, isLoading, errorMsg, prefs, status)
        }
        r.onFailure { e -> errorMsg.value = e.message ?: "Fehler" }
    }
}
