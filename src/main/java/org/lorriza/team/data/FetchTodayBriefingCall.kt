/*
 * Fetches today's briefing by GET, parsing the reply into BriefingTodayData.
 */
package org.lorriza.team.data

internal class FetchTodayBriefingCall(
    private val memberId: Int?,
    private val memberCode: String?
) {
    fun execute(): Result<BriefingTodayData> {
        // The member_id query is added only for positive ids; otherwise the path is the bare
        // /briefing/today.
        val query = if (memberId != null && memberId > 0) "?member_id=$memberId" else ""
        return BriefingCoffeeApiClient.sendJson("/briefing/today$query", "GET", null, memberId, memberCode).map { data ->
            BriefingCoffeeParsers.parseBriefingToday(data)
        }
    }
}
