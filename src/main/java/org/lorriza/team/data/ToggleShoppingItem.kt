/*
 * Toggles one shopping item on the server with an empty-bodied POST, run on the IO dispatcher.
 */
package org.lorriza.team.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun toggleShoppingItem(
    itemId: Int,
    memberId: Int?,
    memberCode: String?
): Result<Boolean> = withContext(Dispatchers.IO) {
    // The item ID travels only in the path; a reply without a success field counts as true.
    BriefingCoffeeApiClient.sendJson(
        "/briefing/shopping/$itemId/toggle",
        "POST",
        JSONObject(),
        memberId,
        memberCode
    ).map { it.optBoolean("success", true) }
}
