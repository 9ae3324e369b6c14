/*
 * Checks the signed-in member into a shift slot through the API and reports the result with a
 * toast. The member's id, code and name come from the stored preferences, while the slot and the
 * first-shift and last-shift flags are read from the screen state when the request is built. On
 * success the whole screen state is handed to reloadAll for a refresh. On failure nothing is
 * changed here and only the error message is shown.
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

/**
 * In-App Slot-Check-in für das angemeldete Mitglied; lädt bei Erfolg alles neu.
 */
internal suspend fun briefingCheckIn(
    prefs: TeamPreferences,
    selectedSlot: MutableState<String>,
    checkFirst: MutableState<Boolean>,
    checkLast: MutableState<Boolean>,
    context: Any,
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    errorMsg: MutableState<String>,
    members: MutableState<List<TeamMember>>,
    showMemberPicker: MutableState<Boolean>,
    briefing: MutableState<BriefingTodayData>,
    coffeeMini: MutableState<CoffeeStatusData>,
    subTab: MutableState<BriefingSubTab>,
    wbChecklist: SnapshotStateMap<String, Boolean>,
    wbProfile: MutableState<WellbeingProfileData>,
    wbAvailMode: MutableState<String>,
    wbCustomHours: MutableState<String>,
    wbChannel: MutableState<String>,
    wbBoundaryNote: MutableState<String>,
    teamWellbeing: MutableState<List<TeamWellbeingMember>>,
) {
    // The values are read once here, so edits to the state after this point do not change the
    // request. The two flags are sent independently, so both can be true at once.
    val content = BriefingCoffeeApiClient.checkIn(
        memberId = prefs.memberId,
        memberCode = prefs.memberCode,
        memberName = prefs.memberName,
        timeSlot = selectedSlot.value,
        isFirstShift = checkFirst.value,
        isLastShift = checkLast.value,
    )
    // The returned result value is not used. Success only triggers a short welcome toast and the
    // reload.
    content.onSuccess { result ->
        Toast.makeText(
            context,
            "Willkommen in der Schicht!",
            Toast.LENGTH_SHORT,
        ).show()
        // The form's own holders (selectedSlot, checkFirst, checkLast) are passed on, so any
        // update to them after a check-in comes from reloadAll. This function never clears them
        // itself.
        reloadAll(
            scope,
            isLoading,
            errorMsg,
            prefs,
            members,
            showMemberPicker,
            briefing,
            selectedSlot,
            checkFirst,
            checkLast,
            coffeeMini,
            subTab,
            wbChecklist,
            wbProfile,
            wbAvailMode,
            wbCustomHours,
            wbChannel,
            wbBoundaryNote,
            teamWellbeing,
        )
    }
    // This failure check is a separate statement on the same result. It reacts only when the call
    // failed, so at most one of the two toasts appears.
    content.onFailure {
        Toast.makeText(
            context,
            "Check-in Fehler: ${it.message}",
            Toast.LENGTH_LONG,
        ).show()
    }
}
