/*
 * Holds one immutable snapshot of today's briefing: date and time strings, season, on-site
 * check-ins, the caller's own check-in state, and every list the briefing shows.
 */
package org.lorriza.team.data

/**
 * The caller's two single check-in fields are nullable, and null means no such record.
 */
data class BriefingTodayData(
    val date: String,
    val berlinTime: String,
    val season: String,
    val showPosInBriefing: Boolean,
    val activeOnSite: List<ShiftCheckinRecord>,
    val myActiveCheckin: ShiftCheckinRecord?,
    val myLastCheckinToday: ShiftCheckinRecord?,
    val inferredFirstShift: Boolean,
    val inferredLastShift: Boolean,
    val inferredSlot: String,
    val tasks: List<BriefingTaskItem>,
    val requests: List<BriefingRequestItem>,
    val recentHandovers: List<ShiftCheckinRecord>,
    val shoppingList: List<ShoppingItem>,
    val eventsToday: List<LiveBriefingEvent>,
    val lockPeriodsToday: List<LiveBriefingLock>,
    val emergencyContacts: List<EmergencyContactItem>,
)
