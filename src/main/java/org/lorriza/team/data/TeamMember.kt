package org.lorriza.team.data

/** A member of the café team as the portal lists it. */
data class TeamMember(
    val id: Int,
    val name: String,
    val shortCode: String,
    val email: String? = null,
    val color: String? = null,
    val sphere: String = "ehrenamt",
    val canMaintainCoffee: Boolean = false,
)
