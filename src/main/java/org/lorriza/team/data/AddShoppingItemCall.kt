/*
 * Posts a shopping item with a fixed location_ref; a reply without a success field counts as true.
 */
package org.lorriza.team.data

import org.json.JSONObject

internal class AddShoppingItemCall(
    private val memberId: Int?,
    private val memberCode: String?,
    private val itemName: String?,
    private val category: String?
) {
    fun execute(): Result<Boolean> {
        // org.json drops a key whose put value is null, so a null name or category is left out of
        // the body.
        val json = JSONObject().apply {
            put("item_name", itemName)
            put("category", category)
            put("location_ref", "pankow")
        }
        return BriefingCoffeeApiClient.sendJson("/briefing/shopping", "POST", json, memberId, memberCode)
            .map { it.optBoolean("success", true) }
    }
}
