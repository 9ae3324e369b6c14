/*
 * Posts a coffee check-in with the display status, the checklist as a nested JSON object and notes
 * only when they are not blank, then turns the reply into feedback flags.
 */
package org.lorriza.team.data

import org.json.JSONObject

internal suspend fun submitCoffeeCheckinBody(
    memberId: Int?,
    memberCode: String?,
    displayStatus: String,
    checklist: Map<String, Boolean>,
    notes: String?,
): Result<CoffeeActionFeedback> {
    val json = JSONObject().apply {
        put("display_status", displayStatus)
        put("checklist", JSONObject(checklist))
        if (!notes.isNullOrBlank()) put("notes", notes)
    }
    // Only the descaling warning and fault-dialog flags are read, each false when absent; other
    // CoffeeActionFeedback fields keep their constructor defaults.
    return BriefingCoffeeApiClient.sendJson("/coffee/checkin", "POST", json, memberId, memberCode).map { json2 ->
        CoffeeActionFeedback(
            warningDescaling = json2.optBoolean("warning_descaling", false),
            openFaultDialog = json2.optBoolean("open_fault_dialog", false),
        )
    }
}
