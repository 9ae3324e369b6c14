/*
 * Wraps the "mark as done" response for one request as a no-argument callable, so it can be passed
 * straight to a click handler. Invoking it launches a coroutine that posts the draft with status
 * "done" plus the member's id and code. On success it clears that request's draft and calls
 * reloadAll with all the screen's state holders to refresh every section. The Compose state
 * objects are shared with the screen, so each write here is visible there.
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
 * Marks the request as "done", sending the draft along. On success the
 * stored draft is dropped and the whole screen is reloaded.
 */
internal class MarkRequestDoneAction(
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
    private val teamWellbeing: MutableState<List<TeamWellbeingMember>>,
) : () -> Unit {
    /**
     * Does not wait for the server. The request, draft removal and reload all run later in the
     * launched coroutine, and every call sends a separate request.
     */
    override fun invoke() {
        scope.launch {
            // Only the status argument differs from the answer action, and the draft value is the
            // one fixed at construction.
            val result = BriefingCoffeeApiClient.respondToRequest(
                req.id, "done", draft, prefs.memberId, prefs.memberCode
            )
            // On failure the draft stays in answerDrafts, the error shows in errorMsg and no
            // reload runs.
            if (result.isSuccess) {
                // The draft is keyed by request id, so only this request's entry goes, and it goes
                // before the reload is started.
                answerDrafts.remove(req.id)
                reloadAll(scope, isLoading, errorMsg, prefs, members, showMemberPicker, briefing, selectedSlot, checkFirst, checkLast, coffeeMini, subTab, wbChecklist, wbProfile, wbAvailMode, wbCustomHours, wbChannel, wbBoundaryNote, teamWellbeing)
            }
            // Reports the failure through errorMsg. A null message is rendered as "null" by the
            // string template.
            result.onFailure { errorMsg.value = "Fehler: ${it.message}" }
        }
    }
}
