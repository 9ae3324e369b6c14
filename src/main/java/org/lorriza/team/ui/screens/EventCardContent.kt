/*
 * Renders the body of one event card as a vertical stack: a bold title, a line with the time range
 * and location, then a divider and a ShiftSlotRow for each slot of the event. The class holds the
 * event and the screen's shared state holders, and hands all of them unchanged to every slot row,
 * so the rows read and change the same state as the surrounding screen.
 */
package org.lorriza.team.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import org.lorriza.team.data.EventItem
import org.lorriza.team.data.ShiftItem
import org.lorriza.team.data.TeamDatabaseHelper
import org.lorriza.team.data.TeamMember
import org.lorriza.team.data.TeamPreferences
import org.lorriza.team.ui.theme.TextPrimary
import org.lorriza.team.ui.theme.TextSecondary

/** Body of an event card: title, time and place, then one ShiftSlotRow per helper slot. */
class EventCardContent(
    private val evt: EventItem,
    private val prefs: TeamPreferences,
    private val context: Any?,
    private val coroutineScope: CoroutineScope,
    private val dbHelper: TeamDatabaseHelper,
    private val todayShifts: MutableState<List<ShiftItem>>,
    private val selectedShift: MutableState<ShiftItem?>,
    private val showCashDialog: MutableState<Boolean>,
    private val showMemberPicker: MutableState<Boolean>,
    private val allMembers: MutableState<List<TeamMember>>,
    private val isLoading: MutableState<Boolean>,
    private val todayEvents: MutableState<List<EventItem>>
) {
    /**
     * Called like a function from inside a column; the padded Column it emits holds the whole card
     * body.
     */
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Column(modifier = Modifier.padding(14.dp)) {
            Text(evt.summary, color = TextPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Text(
                "${evt.startTimeFormatted}–${evt.endTimeFormatted} · ${evt.location}",
                color = TextSecondary,
                fontSize = 12.sp
            )
            // A divider is drawn above every slot, including the first, so it also separates the
            // header lines from the slot list; an event with no slots shows only the two header
            // lines.
            evt.slots.forEach { slot ->
                HorizontalDivider(modifier = Modifier.padding(top = 6.dp), color = Color(0xFFE5E7EB))
                val me = prefs.memberName
                // The first argument is true only when a member name is set and appears in the
                // slot's assigned members; with no name chosen, no slot is marked as the user's
                // own.
                ShiftSlotRow(
                    me != null && slot.assignedMembers.contains(me),
                    slot,
                    evt,
                    prefs,
                    context,
                    coroutineScope,
                    dbHelper,
                    todayShifts,
                    selectedShift,
                    showCashDialog,
                    showMemberPicker,
                    allMembers,
                    isLoading,
                    todayEvents
                ).Content()
            }
        }
    }
}
