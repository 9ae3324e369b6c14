/*
 * Closes check-in checkinId with handover notes, open issues and the wellbeing acknowledgement,
 * returning the server's wellbeing message.
 */
package org.lorriza.team.data

import org.json.JSONObject

internal class CheckOutCall(
    private val memberId: Int?,
    private val memberCode: String?,
    private val checkinId: Int,
    private val handoverNotes: String?,
    private val openIssues: String?,
    private val wellbeingAcknowledged: Boolean
) {
    fun execute(): Result<String> {
        val json = JSONObject().apply {
            // Null notes or issues drop their keys, because org.json removes an entry when put is
            // given null.
            put("checkin_id", checkinId)
            put("handover_notes", handoverNotes)
            put("open_issues", openIssues)
            put("wellbeing_acknowledged", wellbeingAcknowledged)
        }
        // The fixed fallback text is returned when wellbeing_message is missing.
        return BriefingCoffeeApiClient.sendJson("/briefing/checkout", "POST", json, memberId, memberCode).map { data ->
            data.optString("wellbeing_message", "Schicht beendet – schönen Feierabend!")
        }
    }
}
