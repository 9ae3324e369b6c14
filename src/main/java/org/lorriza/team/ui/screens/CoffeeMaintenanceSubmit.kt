/*
 * Sends the weekly maintenance checklist of three booleans with the member's id and code, shows a
 * toast on success or failure, and reloads only after success; no fault dialog is involved.
 */
package org.lorriza.team.ui.screens

import org.lorriza.team.data.BriefingCoffeeApiClient
import org.lorriza.team.data.TeamPreferences
import org.lorriza.team.ui.Toast

/** Protokolliert die Wochenwartung (Typ "weekly", ohne Notizen) und laedt danach den Status neu. */
internal suspend fun submitCoffeeMaintenance(
    context: Any,
    prefs: TeamPreferences,
    wkBrewGroup: kotlin.Boolean,
    wkInterior: kotlin.Boolean,
    wkMilk: kotlin.Boolean,
    reload: () -> Unit,
) {
    // The success value is never read, because only whether the Result succeeded matters here.
    BriefingCoffeeApiClient.submitCoffeeMaintenance(
        "weekly",
        mapOf("brew_group" to wkBrewGroup, "interior" to wkInterior, "milk" to wkMilk),
        null,
        prefs.memberId,
        prefs.memberCode,
    ).onSuccess {
        Toast.makeText(context, "Wochenwartung protokolliert!", Toast.LENGTH_SHORT).show()
        reload()
    }.onFailure { e -> Toast.makeText(context, e.message ?: "Fehler", Toast.LENGTH_LONG).show() }
}
