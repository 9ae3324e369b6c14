package org.lorriza.team.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Submits a coffee descaling report together with its safety confirmations.
 * Notes are only sent when they are not blank.
 */
internal suspend fun submitCoffeeDescaling(
    memberId: Int?,
    memberCode: String?,
    confirmRealDescaler: Boolean,
    confirmNoForbidden: Boolean,
    confirmLargeContainer: Boolean,
    agentUsed: String,
    notes: String?
): Result<Boolean> = withContext(Dispatchers.IO) {
    val payload = JSONObject().apply {
        put("confirm_real_descaler", confirmRealDescaler)
        // confirmNoForbidden goes out under a differently named key,
        // confirm_no_water_vinegar_citric.
        put("confirm_no_water_vinegar_citric", confirmNoForbidden)
        put("confirm_large_container", confirmLargeContainer)
        put("agent_used", agentUsed)
        if (!notes.isNullOrBlank()) put("notes", notes)
    }
    // A missing success field counts as success. A failed request passes through map unchanged as
    // a failed Result.
    BriefingCoffeeApiClient.sendJson("/coffee/descale", "POST", payload, memberId, memberCode)
        .map { it.optBoolean("success", true) }
}
