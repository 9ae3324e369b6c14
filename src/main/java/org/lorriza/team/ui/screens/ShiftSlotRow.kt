/*
 * Draws one role slot of an event as a row. The left side shows the role name, an optional time
 * range and the occupancy text. The right side shows one of three controls, chosen by whether
 * isAssignedToMe is set and whether the slot is full. Content itself reads only slot and
 * isAssignedToMe. Every other field goes unchanged to ToggleOwnShiftAction or
 * ShiftRegistrationAction, which are built fresh on each tap and invoked at once.
 */
package org.lorriza.team.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.CoroutineScope

import org.lorriza.team.data.EventItem
import org.lorriza.team.data.EventSlotItem
import org.lorriza.team.data.ShiftItem
import org.lorriza.team.data.TeamDatabaseHelper
import org.lorriza.team.data.TeamMember
import org.lorriza.team.data.TeamPreferences
import org.lorriza.team.ui.theme.LorriZaRed
import org.lorriza.team.ui.theme.TextPrimary
import org.lorriza.team.ui.theme.TextSecondary

/**
 * Constructing the row only stores these values; context is typed Any? and is forwarded, never
 * read here.
 */
internal class ShiftSlotRow(
    val isAssignedToMe: Boolean,
    val slot: EventSlotItem,
    val event: EventItem,
    val prefs: TeamPreferences,
    val context: Any?,
    val coroutineScope: CoroutineScope,
    val dbHelper: TeamDatabaseHelper,
    val todayShifts: MutableState<List<ShiftItem>>,
    val selectedShift: MutableState<ShiftItem?>,
    val showCashDialog: MutableState<Boolean>,
    val showMemberPicker: MutableState<Boolean>,
    val allMembers: MutableState<List<TeamMember>>,
    val isLoading: MutableState<Boolean>,
    val todayEvents: MutableState<List<EventItem>>
) {
    /**
     * The Column gets weight 1f so the text takes whatever width the trailing button or badge
     * leaves, and SpaceBetween keeps that control at the right edge.
     */
    @Composable
    fun Content() {
        Row(
            modifier = Modifier.padding(10.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = slot.roleName,
                        color = TextPrimary,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // The range appears only when both times are present, so a slot with one null
                    // time shows no range at all; values 18:00 and 22:00 render as (18:00–22:00).
                    if (slot.startTime != null && slot.endTime != null) {
                        Text(
                            text = "(${slot.startTime}–${slot.endTime})",
                            color = TextSecondary,
                            fontSize = 11.sp
                        )
                    }
                }

                // A non-empty member list is joined with commas, so two members A and B give
                // Besetzt von: A, B, and the text colour switches when isAssignedToMe is set.
                if (slot.assignedMembers.isNotEmpty()) {
                    Text(
                        text = "Besetzt von: ${slot.assignedMembers.joinToString(", ")}",
                        color = if (isAssignedToMe) Color(0xFF92400E) else Color(0xFF4B5563),
                        fontSize = 11.sp
                    )
                } else {
                    // This branch runs only with an empty member list, so the count always reads
                    // zero: requiredHelpers 3 shows Noch frei (0/3).
                    Text(
                        text = "Noch frei (${slot.assignedMembers.size}/${slot.requiredHelpers})",
                        color = Color(0xFF059669),
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }

            // isAssignedToMe is tested before fullness, so an assigned user sees Verlassen even on
            // a full slot; Helfen appears only while isFull is false, and the badge only when
            // neither case applies.
            if (isAssignedToMe) {
                Button(
                    onClick = {
                        ToggleOwnShiftAction(
                            event,
                            slot,
                            prefs,
                            todayShifts,
                            selectedShift,
                            showCashDialog
                        ).invoke()
                    },
                    modifier = Modifier,
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = LorriZaRed),
                    contentPadding = PaddingValues(horizontal = 10.dp, vertical = 6.dp)
                ) {
                    Text(
                        text = "Verlassen",
                        fontSize = 12.sp
                    )
                }
            } else if (!slot.isFull()) {
                Button(
                    onClick = {
                        ShiftRegistrationAction(
                            slot,
                            event,
                            prefs,
                            context,
                            coroutineScope,
                            showMemberPicker,
                            allMembers,
                            isLoading,
                            dbHelper,
                            todayShifts,
                            todayEvents,
                            selectedShift,
                            showCashDialog
                        ).invoke()
                    },
                    modifier = Modifier,
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF059669)),
                    contentPadding = PaddingValues(horizontal = 10.dp, vertical = 6.dp)
                ) {
                    Text(
                        text = "Helfen",
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            } else {
                // A full slot the user does not hold gets a Surface with no click handler around
                // the shared badge content.
                Surface(
                    modifier = Modifier,
                    shape = RoundedCornerShape(6.dp),
                    color = Color(0xFFE5E7EB)
                ) {
                    ComposableSingletons.slotFullBadge()
                }
            }
        }
    }
}
