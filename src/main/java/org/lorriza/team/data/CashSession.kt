package org.lorriza.team.data

/** An open cash session (one shift's register); money in whole cents. */
data class CashSession(
    val id: Long,
    val volunteerName: String,
    val date: String,
    val startTime: String,
    val openingFloatCents: Int,
    val shiftId: Int? = null,
)

/** Today's regular shifts and events with helper slots. */
data class TodayRoster(val shifts: List<ShiftItem>, val events: List<EventItem>)

/** A book of the library catalogue. */
data class LibraryBook(val isbn: String, val title: String, val author: String, val available: Boolean)
