/*
 * Posts the coffee lock state with a reason only when it is not blank, and treats a reply with no
 * success key as success.
 */
package org.lorriza.team.data

import org.json.JSONObject

internal suspend fun setCoffeeLockBody(memberId: Int?, memberCode: String?, locked: Boolean, reason: String?): Result<Boolean> {
    val json = JSONObject().apply {
        put("locked", locked)
        if (!reason.isNullOrBlank()) put("reason", reason)
    }
    return BriefingCoffeeApiClient.sendJson("/coffee/lock", "POST", json, memberId, memberCode).map { it.optBoolean("success", true) }
}
