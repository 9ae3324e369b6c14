package org.lorriza.team.data

/**
 * A shift assigned to a member.
 *
 * Fields:
 *   memberName     — Display name of the assigned member.
 *   memberColor    — Optional colour for the member indicator.
 *   location       — Location string for display.
 */
data class ShiftItem(
    val id: Int,
    val date: String,
    val timeSlot: String,
    val startTime: String? = null,
    val endTime: String? = null,
    val hours: Double? = null,
    val memberName: String,
    val memberColor: String? = null,
    val location: String = "Beispielweg (Nordbezirk)",
    val eventId: String? = null,
    val eventTitle: String? = null,
    val slotId: Int? = null,
    val slotRole: String? = null,
    val notes: String? = null,
) {
    /** "10:00–14:00" when both times are set, else the time slot. */
    val timeRange: String
        get() = if (startTime != null && endTime != null) "$startTime–$endTime" else timeSlot
}
