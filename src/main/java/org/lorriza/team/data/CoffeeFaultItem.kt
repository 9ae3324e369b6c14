/*
 * Holds one reported fault; id, symptomCode, severity and title need values, others default.
 */
package org.lorriza.team.data

data class CoffeeFaultItem(
    val id: Int,
    val symptomCode: String,
    val severity: String,
    val title: String,
    val description: String? = null,
    val status: String = "open",
    val reportedByName: String = "",
    val createdAt: String = ""
)
