package org.lorriza.team.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Submits a maintenance report with a JSON checklist payload.
 *
 * @param type Maintenance type
 * @param checklist Map of item key → checked (true) / unchecked (false)
 * @param notes Optional free-text notes
 */
internal suspend fun submitCoffeeMaintenance(
    memberId: Int?,
    memberCode: String?,
    type: String,
    checklist: Map<String, Boolean>,
    notes: String?
): Result<Boolean> = withContext(Dispatchers.IO) {
    val payload = JSONObject().apply {
        put("type", type)
        // Item keys become fields of a nested object. An empty map sends an empty checklist
        // object.
        put("checklist", JSONObject(checklist))
        if (!notes.isNullOrBlank()) put("notes", notes)
    }
    // A missing success field counts as success. Failures pass through unchanged.
    BriefingCoffeeApiClient.sendJson("/coffee/maintenance", "POST", payload, memberId, memberCode)
        .map { it.optBoolean("success", true) }
}
