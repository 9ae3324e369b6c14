/*
 * Fetches the caller's wellbeing profile by GET with no body, parsing the reply into
 * WellbeingProfileData.
 */
package org.lorriza.team.data

internal class FetchMyWellbeingCall(
    private val memberId: Int?,
    private val memberCode: String?
) {
    fun execute(): Result<WellbeingProfileData> {
        return BriefingCoffeeApiClient.sendJson("/wellbeing/me", "GET", null, memberId, memberCode)
            .map { data -> BriefingCoffeeParsers.parseWellbeingProfile(data) }
    }
}
