/*
 * Replaces the member's wellbeing profile with a PUT to /wellbeing/me and returns the profile
 * parsed from the reply.
 */
package org.lorriza.team.data

import org.json.JSONObject

internal suspend fun saveMyWellbeingBody(
    memberId: Int?,
    memberCode: String?,
    availabilityMode: String,
    customHoursText: String?,
    preferredChannel: String,
    boundaryNote: String?, checklistProgress: Map<String, Boolean>,
): Result<WellbeingProfileData> {
    val json = JSONObject().apply {
        put("availability_mode", availabilityMode)
        // Null optional texts are sent as empty strings rather than left out, so every request
        // carries all five keys.
        put("custom_hours_text", customHoursText.orEmpty())
        put("preferred_channel", preferredChannel)
        put("boundary_note", boundaryNote.orEmpty())
        // The map becomes a nested JSON object keyed by checklist item, for example {"a": true}.
        put("checklist_progress", JSONObject(checklistProgress))
    }
    // A failed request stays a failure and is not parsed.
    return BriefingCoffeeApiClient.sendJson("/wellbeing/me", "PUT", json, memberId, memberCode).map { BriefingCoffeeParsers.parseWellbeingProfile(it) }
}
