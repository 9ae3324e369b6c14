package org.lorriza.team.data

/**
 * A member's shift check-in record.
 *
 * - checkedOutAt: null while the check-in is still open.
 * - status: defaults to "active".
 */
data class ShiftCheckinRecord(
    val id: Int,
    val memberId: Int?,
    val memberName: String,
    val memberShortCode: String,
    val date: String,
    val timeSlot: String,
    val isFirstShift: Boolean,
    val isLastShift: Boolean,
    val checkedInAt: String,
    val checkedOutAt: String? = null,       // null = still active.
    val status: String = "active",
    val handoverNotes: String? = null,
    val openIssues: String? = null,
    val wellbeingAcknowledged: Boolean = false,
    val timesheetSynced: Boolean = false,
)
