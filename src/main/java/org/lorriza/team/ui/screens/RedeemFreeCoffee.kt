/*
 * Books a free coffee for a verified club member. It sends the scanned QR token and the active
 * session id to the server. On success it records a zero-amount sale in the local database and
 * closes the member dialog. The redeeming flag is cleared before each outcome is reported,
 * including the early return.
 */
package org.lorriza.team.ui.screens

import androidx.compose.runtime.MutableState
import org.lorriza.team.data.ApiClient
import org.lorriza.team.data.ClubMemberVerification
import org.lorriza.team.data.TeamDatabaseHelper
import org.lorriza.team.data.TeamPreferences
import org.lorriza.team.data.TransactionType
import org.lorriza.team.ui.Toast

// ─────────────────────────────────────────────────────────────────────────────
// Redeem a free coffee for a club member
// ─────────────────────────────────────────────────────────────────────────────
internal suspend fun redeemFreeCoffee(
    prefs: TeamPreferences,
    member: ClubMemberVerification,
    dbHelper: TeamDatabaseHelper,
    context: Any,
    scannedMemberQrToken: MutableState<String>,
    isMemberRedeeming: MutableState<Boolean>,
    showClubMemberDialog: MutableState<Boolean>
) {
    // With no active session there is no session to book the redemption to, so it fails.
    val sessionId = prefs.activeSessionId ?: run {
        isMemberRedeeming.value = false
        Toast.makeText(context, "Keine aktive Kassensitzung – bitte zuerst eine Schicht mit Kasse starten.", Toast.LENGTH_LONG).show()
        return
    }
    val result = ApiClient.redeemMemberCoffee(scannedMemberQrToken.value, sessionId.toString())
    isMemberRedeeming.value = false
    if (result.isSuccess) {
        // Server returns the remaining quota; fall back to a local estimate
        val remaining = result.getOrDefault(member.coffeeQuotaRemaining - 1)
        // A SALE with amount zero logs the redemption in the session without adding money, and the
        // description keeps the member's name and number.
        dbHelper.addTransaction(
            sessionId = sessionId, type = TransactionType.SALE, amountCents = 0,
            description = "☕ Freikaffee: ${member.name} (${member.memberNumber})",
            personNameText = member.name
        )
        Toast.makeText(context, "☕ Freikaffee gebucht! Noch $remaining Kaffees übrig.", Toast.LENGTH_LONG).show()
        showClubMemberDialog.value = false
    } else {
        // On failure the dialog stays open and the error's message is shown, which reads null when
        // the exception carries none.
        Toast.makeText(context, "Fehler: ${result.exceptionOrNull()?.message}", Toast.LENGTH_LONG).show()
    }
}
