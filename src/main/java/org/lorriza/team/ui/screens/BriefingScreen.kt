/*
 * Toggles the first- or last-shift flag of an active check-in and reloads all Briefing state,
 * writing straight into the Compose state holders the caller owns and passes in. A flag toggle
 * sends one update request and, only on success, hands the same holders to reloadAll. reloadAll
 * then launches one coroutine that clears the error, raises isLoading and fills members, briefing
 * defaults, coffee status and wellbeing in sequence before lowering isLoading.
 */
package org.lorriza.team.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.lorriza.team.data.ApiClient
import org.lorriza.team.data.BriefingCoffeeApiClient
import org.lorriza.team.data.BriefingTodayData
import org.lorriza.team.data.CoffeeSafetyValidator
import org.lorriza.team.data.CoffeeStatusData
import org.lorriza.team.data.ShiftCheckinRecord
import org.lorriza.team.data.TeamMember
import org.lorriza.team.data.TeamPreferences
import org.lorriza.team.data.TeamWellbeingMember
import org.lorriza.team.data.WellbeingProfileData

/**
 * Sends the negation of the record's current isFirstShift, so a record holding true requests
 * false, and passes null for isLastShift. A failed request changes no state and sets no error
 * message.
 */
internal suspend fun updateFirstShiftFlag(
    myActive: ShiftCheckinRecord,
    prefs: TeamPreferences,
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
    val r = BriefingCoffeeApiClient.updateCheckinFlags(
        checkinId = myActive.id,
        isFirstShift = !myActive.isFirstShift,
        isLastShift = null,
        memberId = prefs.memberId,
        memberCode = prefs.memberCode,
    )
    // reloadAll launches its own coroutine in scope and returns at once, so this function
    // completes before the reload has fetched anything.
    if (r.isSuccess) {
        reloadAll(scope, isLoading, errorMsg, prefs, members, showMemberPicker, briefing, selectedSlot, checkFirst, checkLast, coffeeMini, subTab, wbChecklist, wbProfile, wbAvailMode, wbCustomHours, wbChannel, wbBoundaryNote, teamWellbeing)
    }
}

/**
 * Mirror of updateFirstShiftFlag for the last-shift flag: sends !isLastShift and null for
 * isFirstShift, and reloads only on success.
 */
internal suspend fun updateLastShiftFlag(
    myActive: ShiftCheckinRecord,
    prefs: TeamPreferences,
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
    val r = BriefingCoffeeApiClient.updateCheckinFlags(
        checkinId = myActive.id,
        isFirstShift = null,
        isLastShift = !myActive.isLastShift,
        memberId = prefs.memberId,
        memberCode = prefs.memberCode,
    )
    if (r.isSuccess) {
        reloadAll(scope, isLoading, errorMsg, prefs, members, showMemberPicker, briefing, selectedSlot, checkFirst, checkLast, coffeeMini, subTab, wbChecklist, wbProfile, wbAvailMode, wbCustomHours, wbChannel, wbBoundaryNote, teamWellbeing)
    }
}

/**
 * Loads everything the Briefing shows, in one coroutine of scope, and returns at once: the members,
 * today's briefing (with the inferred slot and first/last flags as the check-in defaults), the
 * coffee mini-status, my wellbeing profile and, for those who may manage the briefing, the team's
 * wellbeing. Without a chosen member only the shared parts load and the member picker opens.
 */
fun reloadAll(
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    errorMsg: MutableState<String>,
    prefs: TeamPreferences,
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
    // Every request runs one after another in this single coroutine, and isLoading stays true
    // until the last of them has returned.
    scope.launch {
        isLoading.value = true
        // Clearing first limits any shown message to this reload; if both the members and the
        // briefing fetch fail, the briefing's message overwrites the other, so "Fehler: timeout"
        // followed by "Fehler: 404" leaves only "Fehler: 404".
        errorMsg.value = ""
        ApiClient.fetchMembers().onSuccess { members.value = it }.onFailure { errorMsg.value = "Fehler: ${it.message}" }
        BriefingCoffeeApiClient.fetchTodayBriefing(prefs.memberId, prefs.memberCode).onSuccess { b ->
            briefing.value = b
            // The inferred slot and flags replace whatever the user had picked, so every reload
            // resets the check-in form to the fetched defaults.
            selectedSlot.value = b.inferredSlot
            checkFirst.value = b.inferredFirstShift
            checkLast.value = b.inferredLastShift
        }.onFailure { errorMsg.value = "Fehler: ${it.message}" }
        // A coffee-status failure is not reported and keeps the previous coffeeMini value.
        BriefingCoffeeApiClient.fetchCoffeeStatus(prefs.memberId, prefs.memberCode).onSuccess { coffeeMini.value = it }
        // The briefing and coffee requests above still run with a null memberId; only the personal
        // wellbeing fetch is skipped here.
        if (prefs.memberId == null) {
            showMemberPicker.value = true
        } else {
            BriefingCoffeeApiClient.fetchMyWellbeing(prefs.memberId, prefs.memberCode).onSuccess { p ->
                wbProfile.value = p
                wbAvailMode.value = p.availabilityMode
                wbCustomHours.value = p.customHoursText.orEmpty()
                wbChannel.value = p.preferredChannel
                wbBoundaryNote.value = p.boundaryNote.orEmpty()
                // Clearing before putAll drops checklist keys absent from the fetched progress
                // instead of keeping stale ticks.
                wbChecklist.clear()
                wbChecklist.putAll(p.checklistProgress)
            }
        }
        // Members whose sphere fails canManageBriefing, and managers whose request fails, both end
        // with an empty team list.
        teamWellbeing.value = if (CoffeeSafetyValidator.canManageBriefing(prefs.memberSphere)) {
            BriefingCoffeeApiClient.fetchTeamWellbeing(prefs.memberId, prefs.memberCode).getOrDefault(emptyList())
        } else emptyList()
        isLoading.value = false
    }
}
