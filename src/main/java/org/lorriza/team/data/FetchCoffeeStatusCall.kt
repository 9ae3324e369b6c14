/*
 * Fetches coffee status by GET with no body and hands the reply to the shared parser.
 */
package org.lorriza.team.data

internal class FetchCoffeeStatusCall(
    private val memberId: Int?,
    private val memberCode: String?
) {
    fun execute(): Result<CoffeeStatusData> {
        return BriefingCoffeeApiClient.sendJson("/coffee/status", "GET", null, memberId, memberCode)
            .map { data -> BriefingCoffeeParsers.parseCoffeeStatus(data) }
    }
}
