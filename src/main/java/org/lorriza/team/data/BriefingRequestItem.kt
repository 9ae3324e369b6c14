/*
 * Holds one briefing request as plain data; status starts as "open" and answer fields stay null
 * until set.
 */
package org.lorriza.team.data

data class BriefingRequestItem(
    val id: Int,
    val kind: String,
    val priority: String,
    val title: String,
    val details: String? = null,
    val status: String = "open",
    val createdByName: String,
    val createdBySphere: String = "",
    val answerText: String? = null,
    val answeredByName: String? = null,
) {
}
