/*
 * Holds one calendar event with its helper slots, and derives clock times for display from start
 * and end values that may be full timestamps or plain times.
 */
package org.lorriza.team.data

data class EventItem(
    val id: String,
    val summary: String,
    val description: String? = null,
    val location: String = "Beispielweg 1, 12345 Musterstadt",
    val startTime: String,
    val endTime: String,
    val date: String,
    val timeSlot: String? = null,
    val source: String = "gcal",
    val slots: List<EventSlotItem> = emptyList()
) {
    /**
     * Keeps the five characters after the first T, so a timestamp ending in T18:30:00 yields
     * 18:30; a value without T, such as 18:30, is returned unchanged.
     */
    val startTimeFormatted: String
        get() = if (startTime.contains("T")) {
            startTime.substringAfter("T").take(5)
        } else {
            startTime
        }
    
    /**
     * Follows the same rule as the start time.
     */
    val endTimeFormatted: String
        get() = if (endTime.contains("T")) {
            endTime.substringAfter("T").take(5)
        } else {
            endTime
        }
}
