package org.lorriza.team.data

/** One member's wellbeing profile as the team overview shows it. */
data class TeamWellbeingMember(
    val memberId: Int,
    val name: String,
    val shortCode: String,
    val sphere: String,
    val color: String,
    val checkedInNow: Boolean,
    val availabilityMode: String,
    val customHoursText: String? = null,
    val preferredChannel: String,
    val boundaryNote: String? = null,
)
