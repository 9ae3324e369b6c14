/*
 * Sends a closed shift check-in to the server so it is copied into the BFD timesheet, then reports
 * the outcome with a toast. None of the screen state passed in is read here: it is only handed to
 * reloadAll after a successful transfer, so the screen refreshes from the server. A failed
 * transfer leaves every state holder untouched.
 */
package org.lorriza.team.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.CoroutineScope
import org.lorriza.team.data.BriefingCoffeeApiClient
import org.lorriza.team.data.BriefingTodayData
import org.lorriza.team.data.CoffeeStatusData
import org.lorriza.team.data.ShiftCheckinRecord
import org.lorriza.team.data.TeamMember
import org.lorriza.team.data.TeamPreferences
import org.lorriza.team.data.TeamWellbeingMember
import org.lorriza.team.data.WellbeingProfileData
import org.lorriza.team.ui.Toast

/**
 * Übernimmt die abgeschlossene Schicht in den BFD-Stundenzettel; lädt bei Erfolg alles neu.
 */
internal suspend fun briefingBfdSync(
    lastClosed: ShiftCheckinRecord,
    prefs: TeamPreferences,
    context: Any,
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
    teamWellbeing: MutableState<List<TeamWellbeingMember>>,
) {
    // The check-in is identified by the closed record's id, while the member id and code come from
    // the stored preferences, not from the record.
    BriefingCoffeeApiClient.syncCheckinToBfdTimesheet(
        checkinId = lastClosed.id,
        memberId = prefs.memberId,
        memberCode = prefs.memberCode,
    ).onSuccess { result ->
        Toast.makeText(
            context,
            "ZEFEB übernommen (${result.startTime}–${result.endTime}, Pause ${result.appliedBreakMinutes} Min.)",
            Toast.LENGTH_LONG,
        ).show()
        // The reload runs only on success. Its arguments follow reloadAll's own order, which
        // differs from this function's order (scope comes before prefs), so keep the two in step
        // when adding state.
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
    }.onFailure {
        // isLoading and errorMsg are not set on this path, so the user sees the error only in this
        // long toast.
        Toast.makeText(context, "BFD-Übernahme: ${it.message}", Toast.LENGTH_LONG).show()
    }
}
