/*
 * Wraps toggling one briefing task as a no-argument callback. Invoking BriefingTaskToggleAction
 * launches a coroutine in the captured scope, builds a new BriefingTaskToggleRunner from exactly
 * the values it was given and calls toggle on it. The runner does the server call, the reload and
 * the error report.
 */
package org.lorriza.team.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.lorriza.team.data.BriefingTaskItem
import org.lorriza.team.data.BriefingTodayData
import org.lorriza.team.data.CoffeeStatusData
import org.lorriza.team.data.TeamMember
import org.lorriza.team.data.TeamPreferences
import org.lorriza.team.data.TeamWellbeingMember
import org.lorriza.team.data.WellbeingProfileData

/**
 * context is typed Any and is only forwarded to the runner, which uses it for its error message.
 */
class BriefingTaskToggleAction(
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
) : () -> Unit {

    /**
     * A fresh runner per invocation means no result or state carries over from one toggle to the
     * next. Each invocation starts its own coroutine, so a double tap sends two toggles.
     */
    override fun invoke() {
        scope.launch {
            BriefingTaskToggleRunner(
                scope, task, prefs, isLoading, errorMsg, members, showMemberPicker,
                briefing, selectedSlot, checkFirst, checkLast, coffeeMini, subTab,
                wbChecklist, wbProfile, wbAvailMode, wbCustomHours, wbChannel,
                wbBoundaryNote, teamWellbeing, context
            ).toggle()
        }
    }
}
