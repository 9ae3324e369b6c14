/*
 * Sends a shift check-in that names the member by whichever of id, short code or name is usable,
 * then parses the reply's checkin object into a ShiftCheckinRecord.
 */
package org.lorriza.team.data

import org.json.JSONObject

internal class CheckInCall(
    private val memberId: Int?,
    private val memberCode: String?,
    private val memberName: String?,
    private val timeSlot: String?,
    private val isFirstShift: Boolean,
    private val isLastShift: Boolean
) {
    fun execute(): Result<ShiftCheckinRecord> {
        val json = JSONObject().apply {
            // Ids of zero or below, and blank codes or names, are left out rather than sent.
            if (memberId != null && memberId > 0) put("member_id", memberId)
            if (!memberCode.isNullOrBlank()) put("member_short_code", memberCode)
            if (!memberName.isNullOrBlank()) put("member_name", memberName)
            put("location_ref", "pankow")
            put("time_slot", timeSlot)
            put("is_first_shift", isFirstShift)
            put("is_last_shift", isLastShift)
        }
        // getJSONObject throws if the reply has no checkin object.
        return BriefingCoffeeApiClient.sendJson("/briefing/checkin", "POST", json, memberId, memberCode).map { data ->
            BriefingCoffeeParsers.parseCheckin(data.getJSONObject("checkin"))
        }
    }
}
