/*
 * Files a briefing request for the fixed location, trimming the title and details, and reports
 * success, reading a missing success field as true.
 */
package org.lorriza.team.data

import org.json.JSONObject

internal class CreateBriefingRequestCall(
    private val memberId: Int?,
    private val memberCode: String?,
    private val kind: String?,
    private val priority: String?,
    private val title: String,
    private val details: String?,
    private val targetType: String?
) {
    fun execute(): Result<Boolean> {
        val json = JSONObject().apply {
            put("location_ref", "pankow")
            put("kind", kind)
            put("priority", priority)
            put("title", title.trim())
            // Null or blank details are left out entirely; a blank title is still sent, trimmed to
            // empty.
            if (!details.isNullOrBlank()) put("details", details.trim())
            put("target_type", targetType)
        }
        return BriefingCoffeeApiClient.sendJson("/briefing/requests", "POST", json, memberId, memberCode)
            .map { it.optBoolean("success", true) }
    }
}
