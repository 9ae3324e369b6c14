/*
 * Submits the briefing screen's new-request form as a suspend function value that takes a
 * coroutine scope. It reads kind, priority, title and details from Compose state and sends them,
 * with the member id and code from preferences, to BriefingCoffeeApiClient.createBriefingRequest.
 * On success it closes the dialog, clears the text fields, shows a confirmation toast and passes
 * every piece of screen state it was given on to reloadAll. A failure only surfaces as a toast
 * with the exception message.
 */
package org.lorriza.team.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.CoroutineScope
import org.lorriza.team.data.BriefingCoffeeApiClient
import org.lorriza.team.data.BriefingTodayData
import org.lorriza.team.data.CoffeeStatusData
import org.lorriza.team.data.TeamMember
import org.lorriza.team.data.TeamPreferences
import org.lorriza.team.data.TeamWellbeingMember
import org.lorriza.team.data.WellbeingProfileData
import org.lorriza.team.ui.Toast

internal class BriefingCreateRequestAction(
    private val prefs: TeamPreferences,
    private val newReqKind: MutableState<String>,
    private val newReqPriority: MutableState<String>,
    private val newReqTitle: MutableState<String>,
    private val newReqDetails: MutableState<String>,
    private val context: Any,
    private val showCreateRequestDialog: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val isLoading: MutableState<Boolean>,
    private val errorMsg: MutableState<String>,
    private val members: MutableState<List<TeamMember>>,
    private val showMemberPicker: MutableState<Boolean>,
    private val briefing: MutableState<BriefingTodayData>,
    private val selectedSlot: MutableState<String>,
    private val checkFirst: MutableState<Boolean>,
    private val checkLast: MutableState<Boolean>,
    private val coffeeMini: MutableState<CoffeeStatusData>,
    private val subTab: MutableState<BriefingSubTab>,
    private val wbChecklist: SnapshotStateMap<String, Boolean>,
    private val wbProfile: MutableState<WellbeingProfileData>,
    private val wbAvailMode: MutableState<String>,
    private val wbCustomHours: MutableState<String>,
    private val wbChannel: MutableState<String>,
    private val wbBoundaryNote: MutableState<String>,
    private val teamWellbeing: MutableState<List<TeamWellbeingMember>>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(launchScope: CoroutineScope) {
        // This action always sends the fixed target next_shift, whatever the form holds.
        val res = BriefingCoffeeApiClient.createBriefingRequest(
            newReqKind.value,
            newReqPriority.value,
            newReqTitle.value,
            newReqDetails.value,
            "next_shift",
            prefs.memberId,
            prefs.memberCode
        )
        // Only title and details are cleared; kind and priority keep their last values, so the
        // next request starts with the same choices.
        if (res.isSuccess) {
            showCreateRequestDialog.value = false
            newReqTitle.value = ""
            newReqDetails.value = ""
            Toast.makeText(context, "Asynchron ins Schicht-Briefing eingestellt!", Toast.LENGTH_SHORT).show()
            // Refresh all briefing, coffee and wellbeing state after the new request was stored
            reloadAll(
                scope, isLoading, errorMsg, prefs, members, showMemberPicker, briefing, selectedSlot,
                checkFirst, checkLast, coffeeMini, subTab, wbChecklist, wbProfile, wbAvailMode,
                wbCustomHours, wbChannel, wbBoundaryNote, teamWellbeing
            )
        }
        // This also runs after the success branch, but a successful result carries no exception,
        // so at most one of the two toasts appears.
        res.exceptionOrNull()?.let { e -> Toast.makeText(context, "Fehler: ${e.message}", Toast.LENGTH_LONG).show() }
    }
}
