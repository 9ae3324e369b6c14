/*
 * Toggles a briefing task template for the caller and returns the completed state from the
 * server's reply.
 */
package org.lorriza.team.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * POST /briefing/tasks/toggle.
 * Returns the completed state reported by the server.
 */
internal suspend fun toggleTask(
    memberId: Int?,
    memberCode: String?,
    templateId: Int
): Result<Boolean> = withContext(Dispatchers.IO) {
    val payload = JSONObject().apply {
        put("template_id", templateId)
        // The location is always the literal "pankow".
        put("location_ref", "pankow")
        // Member ID and short code go into the body only when positive or non-blank; both are also
        // passed to sendJson on every call.
        if (memberId != null && memberId > 0) put("member_id", memberId)
        if (!memberCode.isNullOrBlank()) put("member_short_code", memberCode)
    }
    // A reply without a completed field yields false.
    BriefingCoffeeApiClient.sendJson(
        "/briefing/tasks/toggle",
        "POST",
        payload,
        memberId,
        memberCode
    ).map { it.optBoolean("completed", false) }
}
