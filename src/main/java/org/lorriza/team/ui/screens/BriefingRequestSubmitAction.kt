/*
 * Turns a tap on a briefing request into a background submission. BriefingRequestSubmitAction
 * captures the request, the draft text and every piece of screen state, and when invoked launches
 * submitRequestAction in the given scope. That function picks a status, calls
 * BriefingCoffeeApiClient.respondToRequest and, on success, hands the same state objects to
 * reloadAll. The state holders are shared with the screen, so changes made here reach its UI.
 */
package org.lorriza.team.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.lorriza.team.data.BriefingCoffeeApiClient
import org.lorriza.team.data.BriefingRequestItem
import org.lorriza.team.data.BriefingTodayData
import org.lorriza.team.data.CoffeeStatusData
import org.lorriza.team.data.TeamMember
import org.lorriza.team.data.TeamPreferences
import org.lorriza.team.data.TeamWellbeingMember
import org.lorriza.team.data.WellbeingProfileData

/**
 * Implements () -> Unit so an instance can be passed wherever a plain callback is expected. The
 * draft is fixed when the object is built, so text typed later reaches the server only through a
 * newly built instance.
 */
class BriefingRequestSubmitAction(
    private val scope: CoroutineScope,
    private val req: BriefingRequestItem,
    private val draft: String,
    private val prefs: TeamPreferences,
    private val answerDrafts: SnapshotStateMap<Int, String>,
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
) : () -> Unit {

    override fun invoke() {
        // Each invocation launches its own coroutine, so two quick invocations send the request
        // twice.
        scope.launch {
            submitRequestAction(
                req, draft, prefs, answerDrafts, scope,
                isLoading, errorMsg, members, showMemberPicker, briefing,
                selectedSlot, checkFirst, checkLast, coffeeMini, subTab,
                wbChecklist, wbProfile, wbAvailMode, wbCustomHours, wbChannel,
                wbBoundaryNote, teamWellbeing
            )
        }
    }
}

/**
 * Sends the draft of one request: a question is answered, any other kind is marked done. On
 * success the stored draft is dropped and the whole screen is reloaded; on failure the draft stays
 * for a retry and errorMsg shows the reason.
 */
internal suspend fun submitRequestAction(
    req: BriefingRequestItem,
    draft: String,
    prefs: TeamPreferences,
    answerDrafts: SnapshotStateMap<Int, String>,
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    errorMsg: MutableState<String>,
    members: MutableState<List<TeamMember>>,
    showMemberPicker: MutableState<Boolean>,
    briefing: MutableState<BriefingTodayData>,
    selectedSlot: MutableState<String>,
    checkFirst: MutableState<Boolean>,
    checkLast: MutableState<Boolean>,
    coffeeMini: MutableState<CoffeeStatusData>,
    subTab: MutableState<BriefingSubTab>,
    wbChecklist: SnapshotStateMap<String, Boolean>,
    wbProfile: MutableState<WellbeingProfileData>,
    wbAvailMode: MutableState<String>,
    wbCustomHours: MutableState<String>,
    wbChannel: MutableState<String>,
    wbBoundaryNote: MutableState<String>,
    teamWellbeing: MutableState<List<TeamWellbeingMember>>
) {
    // Only the exact, case-sensitive kind "question" gives "answered"; "Question", "task" or an
    // empty kind all give "done".
    val status = if (req.kind == "question") "answered" else "done"
    // The member id and code from prefs identify the sender, and the draft is sent as it is, even
    // when empty.
    BriefingCoffeeApiClient.respondToRequest(req.id, status, draft, prefs.memberId, prefs.memberCode)
        .onSuccess {
            // Keyed by the request id; removing an id that has no draft changes nothing.
            answerDrafts.remove(req.id)
            // Runs only after the draft is removed, and reuses the caller's scope and state
            // holders so the reload writes into the same screen state.
            reloadAll(scope, isLoading, errorMsg, prefs, members, showMemberPicker, briefing, selectedSlot, checkFirst, checkLast, coffeeMini, subTab, wbChecklist, wbProfile, wbAvailMode, wbCustomHours, wbChannel, wbBoundaryNote, teamWellbeing)
        }
        .onFailure { errorMsg.value = "Fehler: ${it.message}" }
}
