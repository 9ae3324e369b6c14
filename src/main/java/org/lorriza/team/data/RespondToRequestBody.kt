/*
 * Posts a member's status and answer text for one briefing request, always sending both fields
 * even when they are empty.
 */
package org.lorriza.team.data

import org.json.JSONObject

internal suspend fun respondToRequestBody(
    requestId: Int,
    memberId: Int?,
    memberCode: String?,
    status: String,
    answerText: String,
): Result<Boolean> {
    val json = JSONObject().apply {
        put("status", status)
        put("answer_text", answerText)
    }
    // A reply with no success key counts as true.
    return BriefingCoffeeApiClient.sendJson("/briefing/requests/$requestId/respond", "POST", json, memberId, memberCode).map { it.optBoolean("success", true) }
}
