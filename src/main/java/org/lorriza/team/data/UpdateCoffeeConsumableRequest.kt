/*
 * Sends a new status for one coffee consumable as a PUT request on the IO dispatcher.
 */
package org.lorriza.team.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun updateCoffeeConsumableRequest(id:String, memberId:Int?, memberCode:String, status:String): Result<Boolean> = withContext(Dispatchers.IO) {
    val body = JSONObject().apply { put("status", status) }
    // A reply without a "success" key counts as true, and any failure passes through map
    // unchanged.
    BriefingCoffeeApiClient.sendJson("/coffee/consumables/$id", "PUT", body, memberId, memberCode).map { it.optBoolean("success", true) }
}
