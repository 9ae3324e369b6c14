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

/**
 * Flips the first-shift flag on the caller's active check-in. Every state parameter is only passed
 * through to reloadAll.
 */
private suspend fun updateFirstShiftFlag(
    myActive: ShiftCheckinRecord,
    prefs: TeamPreferences,
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    members: MutableState<List<TeamMember>>,
    showMemberPicker: MutableState<Boolean>,
    briefing: MutableState<BriefingTodayData?>,
    selectedSlot: MutableState<String?>,
    checkFirst: MutableState<Boolean>,
    checkLast: MutableState<Boolean>,
    coffeeMini: MutableState<CoffeeStatusData?>,
    subTab: MutableState<BriefingSubTab>,
    wbChecklist: SnapshotStateMap<String, Boolean>,
    wbProfile: MutableState<WellbeingProfileData?>,
    wbAvailMode: MutableState<String>,
    wbCustomHours: MutableState<String?>,
    wbChannel: MutableState<String?>,
    wbBoundaryNote: MutableState<String?>,
    teamWellbeing: MutableState<List<TeamWellbeingMember>>,
) {
    // Sends the inverse of the current isFirstShift and passes lastShift as null, so only the
    // first-shift value is toggled.
    val r = BriefingCoffeeApiClient.updateCheckinFlags(
        checkinId = myActive.id,
        firstShift = !myActive.isFirstShift,
        lastShift = null,
        memberId = prefs.memberId,
        memberCode = prefs.memberCode,
    )
    // Only a successful update reloads; on failure no state is changed and no error is set here.
    if (r.isSuccess) {
        reloadAll(scope, isLoading, errorMsg, prefs, members, showMemberPicker, briefing, selectedSlot, checkFirst, checkLast, coffeeMini, subTab, wbChecklist, wbProfile, wbAvailMode, wbCustomHours, wbChannel, wbBoundaryNote, teamWellbeing)
    }
}

/**
 * Counterpart of updateFirstShiftFlag for the last-shift flag, with the same pass-through
 * parameters.
 */
private suspend fun updateLastShiftFlag(
    myActive: ShiftCheckinRecord,
    prefs: TeamPreferences,
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    members: MutableState<List<TeamMember>>,
    showMemberPicker: MutableState<Boolean>,
    briefing: MutableState<BriefingTodayData?>,
    selectedSlot: MutableState<String?>,
    checkFirst: MutableState<Boolean>,
    checkLast: MutableState<Boolean>,
    coffeeMini: MutableState<CoffeeStatusData?>,
    subTab: MutableState<BriefingSubTab>,
    wbChecklist: SnapshotStateMap<String, Boolean>,
    wbProfile: MutableState<WellbeingProfileData?>,
    wbAvailMode: MutableState<String>,
    wbCustomHours: MutableState<String?>,
    wbChannel: MutableState<String?>,
    wbBoundaryNote: MutableState<String?>,
    teamWellbeing: MutableState<List<TeamWellbeingMember>>,
) {
    // Sends the inverse of the current isLastShift and passes firstShift as null.
    val r = BriefingCoffeeApiClient.updateCheckinFlags(
        checkinId = myActive.id,
        firstShift = null,
        lastShift = !myActive.isLastShift,
        memberId = prefs.memberId,
        memberCode = prefs.memberCode,
    )
    // As above, a failed update leaves all state untouched.
    if (r.isSuccess) {
        reloadAll(scope, isLoading, errorMsg, prefs, members, showMemberPicker, briefing, selectedSlot, checkFirst, checkLast, coffeeMini, subTab, wbChecklist, wbProfile, wbAvailMode, wbCustomHours, wbChannel, wbBoundaryNote, teamWellbeing)
    }
}
