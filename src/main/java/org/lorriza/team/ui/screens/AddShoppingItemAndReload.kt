/*
 * Sends a new shopping item to the server, and only after the call reports success clears the item
 * field and calls reloadAll with every screen state holder. It is a suspend function, so the
 * caller supplies the coroutine; the scope parameter is not used here and is only handed on to
 * reloadAll.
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

suspend fun addShoppingItemAndReload(
    prefs: TeamPreferences,
    newShopItem: MutableState<String>,
    newShopCat: MutableState<String>,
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
    // Surrounding spaces are dropped, so "  milk " is sent as "milk"; input of only spaces becomes
    // an empty name and is still sent.
    val name = newShopItem.value.trim()
    val cat = newShopCat.value
    // The member id and code from prefs go with the request.
    val result = BriefingCoffeeApiClient.addShoppingItem(name, cat, prefs.memberId, prefs.memberCode)
    if (result.isSuccess) {
        // Only the item text is cleared; the category keeps its value for the next item. When the
        // call does not succeed, the typed text stays and errorMsg is not set here.
        newShopItem.value = ""
        reloadAll(scope, isLoading, errorMsg, prefs, members, showMemberPicker, briefing,
            selectedSlot, checkFirst, checkLast, coffeeMini, subTab, wbChecklist, wbProfile,
            wbAvailMode, wbCustomHours, wbChannel, wbBoundaryNote, teamWellbeing)
    }
}
