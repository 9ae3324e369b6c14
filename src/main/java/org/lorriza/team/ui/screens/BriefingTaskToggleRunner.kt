/*
 * Performs one task toggle against the server and refreshes the screen afterwards. toggle calls
 * BriefingCoffeeApiClient.toggleTask, then on success passes the shared state holders to
 * reloadAll. On failure it reports the exception through Toast; errorMsg is only forwarded to
 * reloadAll and never written here.
 */
package org.lorriza.team.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.CoroutineScope
import org.lorriza.team.data.BriefingCoffeeApiClient
import org.lorriza.team.data.BriefingTaskItem
import org.lorriza.team.data.BriefingTodayData
import org.lorriza.team.data.CoffeeStatusData
import org.lorriza.team.data.TeamMember
import org.lorriza.team.data.TeamPreferences
import org.lorriza.team.data.TeamWellbeingMember
import org.lorriza.team.data.WellbeingProfileData
import org.lorriza.team.ui.Toast

class BriefingTaskToggleRunner(
    private val scope: CoroutineScope,
    private val task: BriefingTaskItem,
    private val prefs: TeamPreferences,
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
    private val context: Any
) {
    suspend fun toggle() {
        // Sends only the task id and the member's id and code, with no target state, so the task's
        // new state is decided by the server.
        val result = BriefingCoffeeApiClient.toggleTask(task.id, prefs.memberId, prefs.memberCode)
        if (result.isSuccess) {
            // On failure this reload is skipped, and this method leaves every state holder
            // untouched.
            reloadAll(
                scope, isLoading, errorMsg, prefs, members, showMemberPicker, briefing,
                selectedSlot, checkFirst, checkLast, coffeeMini, subTab, wbChecklist,
                wbProfile, wbAvailMode, wbCustomHours, wbChannel, wbBoundaryNote, teamWellbeing
            )
        }
        // exceptionOrNull is non-null only for a failed result, so each call either reloads or
        // shows this message, never both. A null exception message shows as the text null.
        result.exceptionOrNull()?.let {
            Toast.makeText(context, "Fehler: ${it.message}", Toast.LENGTH_SHORT).show()
        }
    }
}
