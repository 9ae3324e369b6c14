/*
 * Builds a fault report from the symptom code, non-blank description and optional lock choice,
 * posts it to /coffee/faults, and turns a successful reply into a CoffeeActionFeedback.
 */
package org.lorriza.team.data

import org.json.JSONObject

internal suspend fun reportCoffeeFaultBody(
    memberId: Int?,
    memberCode: String?,
    symptomCode: String,
    description: String?,
    lockMachine: Boolean?,
): Result<CoffeeActionFeedback> {
    val json = JSONObject().apply {
        put("symptom_code", symptomCode)
        if (!description.isNullOrBlank()) put("description", description)
        // When lockMachine is null, the lock_machine key is left out entirely.
        lockMachine?.let { put("lock_machine", it) }
    }
    // optString returns an empty string for a missing key, so ifEmpty turns absent and empty
    // instructions into null; a missing machine_locked reads as false.
    return BriefingCoffeeApiClient.sendJson("/coffee/faults", "POST", json, memberId, memberCode).map { json2 ->
        CoffeeActionFeedback(
            instructionDe = json2.optString("instruction_de").ifEmpty { null },
            instructionPl = json2.optString("instruction_pl").ifEmpty { null },
            machineLocked = json2.optBoolean("machine_locked", false),
        )
    }
}
