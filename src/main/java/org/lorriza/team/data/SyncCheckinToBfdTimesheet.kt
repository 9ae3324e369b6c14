package org.lorriza.team.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Creates / overwrites a BFD timesheet entry from a check-in.
 *
 * Calls POST /bfd/timesheet/from-checkin; `applied_break_minutes` is read from
 * the top-level response, the remaining fields from its `entry` object.
 *
 * @param memberId  Caller member ID; sent in the payload when positive.
 * @param memberCode Caller's short code.
 * @param checkinId  ID of the check-in to sync.
 */
internal suspend fun syncCheckinToBfdTimesheet(
    memberId: Int?,
    memberCode: String?,
    checkinId: Int
): Result<BfdSyncResult> = withContext(Dispatchers.IO) {
    val payload = JSONObject().apply {
        put("checkin_id", checkinId)
        // member_id is added only for positive IDs. Null or zero omits it, though memberId still
        // goes to sendJson.
        if (memberId != null && memberId > 0) put("member_id", memberId)
    }
    BriefingCoffeeApiClient.sendJson(
        "/bfd/timesheet/from-checkin",
        "POST",
        payload,
        memberId,
        memberCode
    ).map { body ->
        val entry = body.optJSONObject("entry") ?: JSONObject()
        // A missing entry object gives defaults instead of an error: date "", null times and 0
        // minutes. Empty or JSON-null times become null.
        BfdSyncResult(
            date = entry.optString("date", ""),
            startTime = entry.optString("start_time").takeIf { it.isNotEmpty() && !entry.isNull("start_time") },
            endTime = entry.optString("end_time").takeIf { it.isNotEmpty() && !entry.isNull("end_time") },
            appliedBreakMinutes = body.optInt("applied_break_minutes", 0),
            istMinutes = entry.optInt("ist_minutes", 0),
            sollMinutes = entry.optInt("soll_minutes", 0)
        )
    }
}
