package org.lorriza.team.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import org.lorriza.team.data.BriefingCoffeeApiClient
import org.lorriza.team.data.CoffeeMachineConfigData
import org.lorriza.team.data.CoffeeStatusData
import org.lorriza.team.data.TeamPreferences

/**
 * Sperrt die Maschine, wenn sie gerade nicht gesperrt ist, sonst wird sie
 * freigegeben; der Grund wird über `setCoffeeLock` mitgeschickt. Bei Erfolg
 * wird der Status neu geladen.
 */
internal class ToggleCoffeeLock(private val cfg: CoffeeMachineConfigData, private val prefs: TeamPreferences, private val scope: CoroutineScope, private val isLoading: MutableState<Boolean>, private val errorMsg: MutableState<String>, private val status: MutableState<CoffeeStatusData>) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(coroutineScope: CoroutineScope) {
        // Every status other than exactly "locked" counts as unlocked, so the call locks the
        // machine.
        val newLocked = cfg.status != "locked"
        // Same test as newLocked, so the reason always matches the requested state.
        val reason = if ((cfg.status != "locked")) "Manuell durch Wartungs-Admin gesperrt" else "Freigegeben"
        val r = BriefingCoffeeApiClient.setCoffeeLock(locked = newLocked,
        reason = reason,
        memberId = prefs.memberId,
        memberCode = prefs.memberCode)
        // On failure nothing happens, so the shown status stays as it was.
        if (r.isSuccess) {
          reloadCoffeeMachine(scope, isLoading, errorMsg, prefs, status)
        }
    }
}
