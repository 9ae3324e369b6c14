/*
 * Fetches team wellbeing by GET with no body and parses the reply into a member list.
 */
package org.lorriza.team.data

internal class FetchTeamWellbeingCall(
    private val memberId: Int?,
    private val memberCode: String?
) {
    fun execute(): Result<List<TeamWellbeingMember>> {
        return BriefingCoffeeApiClient.sendJson("/wellbeing/team", "GET", null, memberId, memberCode)
            .map { data -> BriefingCoffeeParsers.parseTeamWellbeing(data) }
    }
}
