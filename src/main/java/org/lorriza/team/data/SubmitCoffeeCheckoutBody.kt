/*
 * Posts a coffee check-out with the health flag, the checklist and notes only when they are not
 * blank.
 */
package org.lorriza.team.data

import org.json.JSONObject

internal suspend fun submitCoffeeCheckoutBody(
    memberId: Int?,
    memberCode: String?,
    healthOk: Boolean,
    checklist: Map<String, Boolean>,
    notes: String?,
): Result<CoffeeActionFeedback> {
    val json = JSONObject().apply {
        put("health_ok", healthOk)
        put("checklist", JSONObject(checklist))
        if (!notes.isNullOrBlank()) put("notes", notes)
    }
    // The returned feedback only carries open_fault_dialog, which reads as false when the reply
    // lacks it.
    return BriefingCoffeeApiClient.sendJson("/coffee/checkout", "POST", json, memberId, memberCode).map { json2 ->
        CoffeeActionFeedback(openFaultDialog = json2.optBoolean("open_fault_dialog", false))
    }
}
