/*
 * Wraps the toggle of one shopping item in a function object with no arguments, so an instance can
 * be passed wherever a () -> Unit callback is expected. Calling it launches a coroutine in the
 * given scope that asks the server to toggle the item by its id, sending the member's id and code.
 * On success it calls reloadAll with the state holders it was built with.
 */
package org.lorriza.team.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.lorriza.team.data.BriefingCoffeeApiClient
import org.lorriza.team.data.BriefingTodayData
import org.lorriza.team.data.CoffeeStatusData
import org.lorriza.team.data.ShoppingItem
import org.lorriza.team.data.TeamMember
import org.lorriza.team.data.TeamPreferences
import org.lorriza.team.data.TeamWellbeingMember
import org.lorriza.team.data.WellbeingProfileData

/**
 * The item is fixed at construction, so each shopping item needs its own instance.
 */
class ToggleShoppingItemAction(
    private val scope: CoroutineScope,
    private val shop: ShoppingItem,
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
    private val teamWellbeing: MutableState<List<TeamWellbeingMember>>
) : () -> Unit {
    override fun invoke() {
        // invoke returns at once; cancelling scope also cancels a toggle that has not finished.
        scope.launch {
            val result = BriefingCoffeeApiClient.toggleShoppingItem(shop.id, prefs.memberId, prefs.memberCode)
            // When the call does not succeed, nothing follows: there is no reload and errorMsg is
            // not changed.
            if (result.isSuccess) {
                // scope and every state holder are handed on to reloadAll, which is why the class
                // has to keep all of them.
                reloadAll(scope, isLoading, errorMsg, prefs, members, showMemberPicker, briefing,
                    selectedSlot, checkFirst, checkLast, coffeeMini, subTab, wbChecklist, wbProfile,
                    wbAvailMode, wbCustomHours, wbChannel, wbBoundaryNote, teamWellbeing)
            }
        }
    }
}
