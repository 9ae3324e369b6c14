package org.lorriza.team.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.lorriza.team.data.ApiClient
import org.lorriza.team.data.EventItem
import org.lorriza.team.data.EventSlotItem
import org.lorriza.team.data.ShiftItem
import org.lorriza.team.data.TeamDatabaseHelper
import org.lorriza.team.data.TeamMember
import org.lorriza.team.data.TeamPreferences
import org.lorriza.team.ui.Toast

/**
 * Loads today's shifts and events; if the roster can't be had, at least the shifts.
 */
internal suspend fun loadTodayRoster(
    todayShifts: MutableState<List<ShiftItem>>,
    todayEvents: MutableState<List<EventItem>>
): Result<Unit> {
    val roster = ApiClient.fetchTodayRoster()
    roster.onSuccess {
        todayShifts.value = it.shifts
        todayEvents.value = it.events
        return Result.success(Unit)
    }
    return ApiClient.fetchTodayShifts().map { todayShifts.value = it }
}

/**
 * "Helfen" on an event slot: signs the chosen member up and reloads the roster. With no member
 * chosen yet, the member picker opens instead.
 */
internal class ShiftRegistrationAction(
    val slot: EventSlotItem,
    val event: EventItem,
    val prefs: TeamPreferences,
    val context: Any?,
    val coroutineScope: CoroutineScope,
    val showMemberPicker: MutableState<Boolean>,
    val allMembers: MutableState<List<TeamMember>>,
    val isLoading: MutableState<Boolean>,
    val dbHelper: TeamDatabaseHelper,
    val todayShifts: MutableState<List<ShiftItem>>,
    val todayEvents: MutableState<List<EventItem>>,
    val selectedShift: MutableState<ShiftItem?>,
    val showCashDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        val name = prefs.memberName
        if (name == null) {
            showMemberPicker.value = true
            return
        }
        coroutineScope.launch {
            isLoading.value = true
            ApiClient.assignEventSlot(slot.id, name, prefs.memberId)
                .onSuccess { loadTodayRoster(todayShifts, todayEvents) }
                .onFailure {
                    Toast.makeText(context, "Eintragen fehlgeschlagen: ${it.message}", Toast.LENGTH_LONG).show()
                }
            isLoading.value = false
        }
    }
}

/**
 * The own slot of an event: picks my shift of that slot from today's shifts and opens the cash
 * dialog for it.
 */
internal class ToggleOwnShiftAction(
    val event: EventItem,
    val slot: EventSlotItem,
    val prefs: TeamPreferences,
    val todayShifts: MutableState<List<ShiftItem>>,
    val selectedShift: MutableState<ShiftItem?>,
    val showCashDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        val shift = todayShifts.value.firstOrNull {
            it.slotId == slot.id && it.eventId == event.id && it.memberName == prefs.memberName
        } ?: return
        SelectShiftAndShowCashDialog(shift, selectedShift, showCashDialog).invoke()
    }
}

/**
 * The member picker of the shift start: writes the chosen member into the preferences and closes
 * the picker.
 */
fun MemberSelectAction(
    prefs: TeamPreferences,
    member: TeamMember,
    context: Any?,
    showMemberPicker: MutableState<Boolean>
): () -> Unit = {
    prefs.memberId = member.id
    prefs.memberName = member.name
    prefs.memberCode = member.shortCode
    prefs.memberEmail = member.email
    prefs.memberColor = member.color
    prefs.memberSphere = member.sphere
    prefs.canMaintainCoffee = member.canMaintainCoffee
    showMemberPicker.value = false
}
