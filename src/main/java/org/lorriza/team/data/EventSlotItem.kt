package org.lorriza.team.data

/**
 * Event slot item for volunteer assignments
 */
data class EventSlotItem(
    val id: Int,
    val eventId: String,
    val roleName: String,
    val startTime: String? = null,
    val endTime: String? = null,
    val requiredHelpers: Int = 1,
    val notes: String? = null,
    val assignedMembers: List<String> = emptyList()  // Member names who signed up
) {
    /**
     * Overbooked slots count as full, and a requiredHelpers of zero or less makes even an empty
     * slot full.
     */
    fun isFull(): Boolean = assignedMembers.size >= requiredHelpers
}
