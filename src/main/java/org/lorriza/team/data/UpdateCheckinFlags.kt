/*
 * Changes a check-in's first-shift and last-shift flags with a PATCH and returns the check-in
 * record parsed from the reply.
 */
package org.lorriza.team.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun updateCheckinFlags(
    checkinId: Int,
    memberId: Int?,
    memberCode: String?,
    isFirstShift: Boolean?,
    isLastShift: Boolean?
): Result<ShiftCheckinRecord> = withContext(Dispatchers.IO) {
    // A null flag is left out of the body, so with both null an empty object is sent.
    val payload = JSONObject().apply {
        if (isFirstShift != null) put("is_first_shift", isFirstShift)
        if (isLastShift != null) put("is_last_shift", isLastShift)
    }
    // A reply without a checkin object makes getJSONObject throw, and Result.map rethrows that
    // exception instead of wrapping it.
    BriefingCoffeeApiClient.sendJson(
        "/briefing/checkin/$checkinId",
        "PATCH",
        payload,
        memberId,
        memberCode
    ).map { body ->
        BriefingCoffeeParsers.parseCheckin(body.getJSONObject("checkin"))
    }
}
