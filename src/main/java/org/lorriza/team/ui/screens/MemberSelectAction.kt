/*
 * Handles picking a member in the member picker. It stores the member's identity and coffee
 * permission in TeamPreferences, closes the picker, then hands every screen state holder to
 * reloadAll. Because it is a () -> Unit, it can be passed wherever a plain click callback is
 * expected. All the state it touches is owned by the caller and shared with the screen.
 */
package org.lorriza.team.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.CoroutineScope
import org.lorriza.team.data.BriefingTodayData
import org.lorriza.team.data.CoffeeStatusData
import org.lorriza.team.data.TeamMember
import org.lorriza.team.data.TeamPreferences
import org.lorriza.team.data.TeamWellbeingMember
import org.lorriza.team.data.WellbeingProfileData

/**
 * Holds references to the screen's mutable states, not copies, so writes made here or inside
 * reloadAll reach the composing UI.
 */
class MemberSelectAction(
    private val prefs: TeamPreferences,
    private val member: TeamMember,
    private val showMemberPicker: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val isLoading: MutableState<Boolean>,
    private val errorMsg: MutableState<String>,
    private val members: MutableState<List<TeamMember>>,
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
        // Preferences are written before reloadAll is called, so anything it reads from prefs
        // already belongs to the newly chosen member.
        prefs.memberId = member.id
        prefs.memberName = member.name
        prefs.memberCode = member.shortCode
        prefs.memberEmail = member.email
        prefs.memberColor = member.color
        prefs.memberSphere = member.sphere
        // The coffee permission is stored alongside the identity, so it always matches the member
        // last selected.
        prefs.canMaintainCoffee = member.canMaintainCoffee

        // The picker is hidden at once, before reloadAll is called.
        showMemberPicker.value = false
        // Arguments are positional and must follow reloadAll's parameter order. showMemberPicker
        // is passed again, so the reload may set it once more.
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
            teamWellbeing
        )
    }
}
