package org.lorriza.team.data

/** A calendar event of today, shown in the briefing's live signals. */
data class LiveBriefingEvent(val id: String, val summary: String, val startTime: String? = null)

/** A lock period of today (room or machine blocked), shown in the briefing's live signals. */
data class LiveBriefingLock(val title: String, val reasonType: String)
