/*
 * Posts a resolve request for one fault id, always sending the unlock flag and adding notes only
 * when they are not blank.
 */
package org.lorriza.team.data

import org.json.JSONObject

internal suspend fun resolveCoffeeFaultBody(
    faultId: Int,
    memberId: Int?,
    memberCode: String?,
    unlockMachine: Boolean,
    resolutionNotes: String?,
): Result<Boolean> {
    val json = JSONObject().apply {
        put("unlock_machine", unlockMachine)
        if (!resolutionNotes.isNullOrBlank()) put("resolution_notes", resolutionNotes)
    }
    // A reply with no success key counts as true; a failed request stays a failure in the Result.
    return BriefingCoffeeApiClient.sendJson("/coffee/faults/$faultId/resolve", "POST", json, memberId, memberCode).map { it.optBoolean("success", true) }
}
