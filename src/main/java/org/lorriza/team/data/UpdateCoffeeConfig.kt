/*
 * Sends the coffee configuration, made of the milk system mode and the admin-only descaling
 * setting, as a PUT.
 */
package org.lorriza.team.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun updateCoffeeConfig(
    memberId: Int?,
    memberCode: String?,
    milkSystemMode: String,
    descalingAdminOnly: Boolean
): Result<Boolean> = withContext(Dispatchers.IO) {
    // Both fields are always sent, and milkSystemMode goes out as given.
    val payload = JSONObject().apply {
        put("milk_system_mode", milkSystemMode)
        put("descaling_admin_only", descalingAdminOnly)
    }
    // A reply without a success field counts as true.
    BriefingCoffeeApiClient.sendJson(
        "/coffee/config",
        "PUT",
        payload,
        memberId,
        memberCode
    ).map { it.optBoolean("success", true) }
}
