/*
 * Wraps a team HTTP API for briefings, shift check-ins, shopping items, the coffee machine and
 * wellbeing profiles. openConn builds a connection to the configured base URL with timeouts, an
 * app token and active-member headers. sendJson writes an optional JSON body and returns a 2xx
 * reply as a JSONObject; any other status or exception becomes Result.failure, whose message comes
 * from readError for error statuses. Each public suspend function moves to Dispatchers.IO and
 * hands its arguments to a call object or function, returning that Result. The only shared state
 * is AppConfig's base URL and key, which are read again for each request.
 */
package org.lorriza.team.data

import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

object BriefingCoffeeApiClient {
    /**
     * Used for both the connect and the read timeout, so a stalled request can wait about 8 s to
     * connect and then up to 8 s for each blocked read.
     */
    private const val TIMEOUT_MS = 8000
    /**
     * A getter, so a change to AppConfig.baseUrl applies from the next openConn. The endpoint is
     * appended with no separator added, so one of the two must carry the slash.
     */
    private val baseUrl: String get() = AppConfig.baseUrl

    /**
     * Only configures the connection. HttpURLConnection sends the request when the output stream
     * or responseCode is first used, so headers that sendJson sets afterwards still go out.
     */
    private fun openConn(endpoint: String, method: String = "GET", memberId: Int? = null, memberCode: String? = null): HttpURLConnection {
        val conn = (URL("$baseUrl$endpoint").openConnection() as HttpURLConnection).apply {
            connectTimeout = TIMEOUT_MS
            readTimeout = TIMEOUT_MS
            // HttpURLConnection knows no PATCH: it goes out as POST with the method in an override header.
            requestMethod = if (method == "PATCH") "POST" else method
            if (method == "PATCH") setRequestProperty("X-HTTP-Method-Override", "PATCH")
            // An empty key sends no token header at all.
            val apiKey = AppConfig.teamApiKey
            if (apiKey.isNotEmpty()) setRequestProperty("X-App-Token", apiKey)
            // A null id, 0 or -1 adds no header, while 7 sends "7". The check guarantees memberId
            // is non-null when it is printed.
            if ((memberId ?: 0) > 0) setRequestProperty("X-Active-User-Id", memberId.toString())
            // A null, empty or whitespace-only code is left out.
            if (!memberCode.isNullOrBlank()) setRequestProperty("X-Active-User-Code", memberCode)
        }
        return conn
    }

    /**
     * Builds the failure message for a non-2xx reply and falls back so it never throws.
     */
    private fun readError(conn: HttpURLConnection): String {
        // errorStream can be null, and any read failure is turned into an empty string.
        val raw = runCatching { conn.errorStream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: "" }.getOrDefault("")
        // A JSON body yields its "error" field, or "HTTP 404" when that field is missing. A body
        // that is not JSON throws here: non-blank text is cut to its first 160 characters, and an
        // empty body becomes "HTTP 404".
        return runCatching { JSONObject(raw).optString("error", "HTTP ${conn.responseCode}") }
            .getOrElse { if (raw.isNotBlank()) raw.take(160) else "HTTP ${conn.responseCode}" }
    }

    /**
     * Every Exception is caught, including I/O, timeout and JSON parse errors, so callers only
     * ever receive a Result.
     */
    internal fun sendJson(endpoint: String, method: String, payload: JSONObject?, memberId: Int?, memberCode: String?): Result<JSONObject> {
        return try {
            val conn = openConn(endpoint, method, memberId, memberCode)
            // With a null payload, no body is written and neither Content-Type nor doOutput is
            // set.
            if (payload != null) {
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                conn.doOutput = true
                // The writer is closed before responseCode is read, so the whole body is sent
                // before the reply is awaited.
                OutputStreamWriter(conn.outputStream, Charsets.UTF_8).use { it.write(payload.toString()) }
            }
            // Reading responseCode is what sends the request and waits for the reply.
            val json = when (conn.responseCode) {
                in 200..299 -> {
                    val raw = conn.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
                    // An empty 2xx body, such as a 204, gives an empty object. A 2xx body that is
                    // not a JSON object throws and ends up as a failure.
                    if (raw.isBlank()) JSONObject() else JSONObject(raw)
                }
                else -> throw Exception(readError(conn))
            }
            Result.success(json)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * These wrappers run blocking work on the IO dispatcher, so they can be called from a
     * coroutine on the main thread.
     */
    suspend fun fetchTodayBriefing(memberId: Int?, memberCode: String?): Result<BriefingTodayData> = withContext(Dispatchers.IO) { FetchTodayBriefingCall(memberId, memberCode).execute() }
    suspend fun checkIn(memberId: Int?, memberCode: String?, memberName: String?, timeSlot: String, isFirstShift: Boolean, isLastShift: Boolean): Result<ShiftCheckinRecord> = withContext(Dispatchers.IO) { CheckInCall(memberId, memberCode, memberName, timeSlot, isFirstShift, isLastShift).execute() }
    /**
     * The qualified name picks the package-level function rather than this same-named member. Its
     * arguments come in a different order, with member id and code before the flags.
     */
    suspend fun updateCheckinFlags(checkinId: Int, isFirstShift: Boolean?, isLastShift: Boolean?, memberId: Int?, memberCode: String?): Result<ShiftCheckinRecord> = withContext(Dispatchers.IO) { org.lorriza.team.data.updateCheckinFlags(checkinId, memberId, memberCode, isFirstShift, isLastShift) }
    suspend fun checkOut(checkinId: Int, memberId: Int?, memberCode: String?, handoverNotes: String?, openIssues: String?, wellbeingAcknowledged: Boolean): Result<String> = withContext(Dispatchers.IO) {
        CheckOutCall(memberId, memberCode, checkinId, handoverNotes, openIssues, wellbeingAcknowledged).execute()
    }
    /**
     * The package-level function takes the member id and code first and the template id last.
     */
    suspend fun toggleTask(templateId: Int, memberId: Int?, memberCode: String?): Result<Boolean> = withContext(Dispatchers.IO) { org.lorriza.team.data.toggleTask(memberId, memberCode, templateId) }
    suspend fun createBriefingRequest(kind: String, priority: String, title: String, details: String, targetType: String = "next_shift", memberId: Int?, memberCode: String?): Result<Boolean> = withContext(Dispatchers.IO) { CreateBriefingRequestCall(memberId, memberCode, kind, priority, title, details, targetType).execute() }
    /**
     * A null answer is sent as an empty string.
     */
    suspend fun respondToRequest(requestId: Int, status: String, answerText: String?, memberId: Int?, memberCode: String?): Result<Boolean> = withContext(Dispatchers.IO) { respondToRequestBody(requestId, memberId, memberCode, status, answerText.orEmpty()) }
    suspend fun addShoppingItem(itemName: String, category: String, memberId: Int?, memberCode: String?): Result<Boolean> = withContext(Dispatchers.IO) { AddShoppingItemCall(memberId, memberCode, itemName, category).execute() }
    suspend fun toggleShoppingItem(itemId: Int, memberId: Int?, memberCode: String?): Result<Boolean> = withContext(Dispatchers.IO) { org.lorriza.team.data.toggleShoppingItem(itemId, memberId, memberCode) }
    suspend fun syncCheckinToBfdTimesheet(checkinId: Int, memberId: Int?, memberCode: String?): Result<BfdSyncResult> = withContext(Dispatchers.IO) { org.lorriza.team.data.syncCheckinToBfdTimesheet(memberId, memberCode, checkinId) }

    // ── Coffee Machine ────────────────────────────────────────
    suspend fun fetchCoffeeStatus(memberId: Int?, memberCode: String?): Result<CoffeeStatusData> = withContext(Dispatchers.IO) { FetchCoffeeStatusCall(memberId, memberCode).execute() }
    /**
     * Unlike maintenance or descaling, check-in and check-out return CoffeeActionFeedback rather
     * than Boolean.
     */
    suspend fun submitCoffeeCheckin(displayStatus: String, checklist: Map<String, Boolean>, notes: String?, memberId: Int?, memberCode: String?): Result<CoffeeActionFeedback> = withContext(Dispatchers.IO) {
        submitCoffeeCheckinBody(memberId, memberCode, displayStatus, checklist, notes)
    }
    suspend fun submitCoffeeCheckout(healthOk: Boolean, checklist: Map<String, Boolean>, notes: String?, memberId: Int?, memberCode: String?): Result<CoffeeActionFeedback> = withContext(Dispatchers.IO) {
        submitCoffeeCheckoutBody(memberId, memberCode, healthOk, checklist, notes)
    }
    suspend fun submitCoffeeMaintenance(type: String, checklist: Map<String, Boolean>, notes: String?, memberId: Int?, memberCode: String?): Result<Boolean> = withContext(Dispatchers.IO) {
        org.lorriza.team.data.submitCoffeeMaintenance(memberId, memberCode, type, checklist, notes)
    }
    suspend fun submitCoffeeDescaling(confirmRealDescaler: Boolean, confirmNoForbidden: Boolean, confirmLargeContainer: Boolean, agentUsed: String, notes: String?, memberId: Int?, memberCode: String?): Result<Boolean> = withContext(Dispatchers.IO) {
        org.lorriza.team.data.submitCoffeeDescaling(memberId, memberCode, confirmRealDescaler, confirmNoForbidden, confirmLargeContainer, agentUsed, notes)
    }
    /**
     * lockMachine stays nullable, so a null is passed through unchanged.
     */
    suspend fun reportCoffeeFault(symptomCode: String, description: String, lockMachine: Boolean?, memberId: Int?, memberCode: String?): Result<CoffeeActionFeedback> = withContext(Dispatchers.IO) {
        reportCoffeeFaultBody(memberId, memberCode, symptomCode, description, lockMachine)
    }
    suspend fun resolveCoffeeFault(faultId: Int, resolutionNotes: String, unlockMachine: Boolean, memberId: Int?, memberCode: String?): Result<Boolean> = withContext(Dispatchers.IO) {
        resolveCoffeeFaultBody(faultId, memberId, memberCode, unlockMachine, resolutionNotes)
    }
    suspend fun updateCoffeeConsumable(id: String, status: String, memberId: Int?, memberCode: String?): Result<Boolean> = withContext(Dispatchers.IO) {
        // Only this coffee call turns a null member code into an empty string; the others pass
        // null through.
        updateCoffeeConsumableRequest(id, memberId, memberCode.orEmpty(), status)
    }
    suspend fun updateCoffeeConfig(milkSystemMode: String, descalingAdminOnly: Boolean, memberId: Int?, memberCode: String?): Result<Boolean> = withContext(Dispatchers.IO) {
        org.lorriza.team.data.updateCoffeeConfig(memberId, memberCode, milkSystemMode, descalingAdminOnly)
    }
    suspend fun setCoffeeLock(locked: Boolean, reason: String, memberId: Int?, memberCode: String?): Result<Boolean> = withContext(Dispatchers.IO) {
        setCoffeeLockBody(memberId, memberCode, locked, reason)
    }
    suspend fun fetchMyWellbeing(memberId: Int?, memberCode: String?): Result<WellbeingProfileData> = withContext(Dispatchers.IO) { FetchMyWellbeingCall(memberId, memberCode).execute() }
    suspend fun saveMyWellbeing(availabilityMode: String, customHoursText: String?, preferredChannel: String?, boundaryNote: String?, checklistProgress: Map<String, Boolean>, memberId: Int?, memberCode: String?): Result<WellbeingProfileData> = withContext(Dispatchers.IO) {
        // A null preferred channel becomes an empty string, while the hours text and the boundary
        // note stay nullable.
        saveMyWellbeingBody(memberId, memberCode, availabilityMode, customHoursText, preferredChannel.orEmpty(), boundaryNote, checklistProgress)
    }
    /**
     * Returns a list of members instead of a single profile.
     */
    suspend fun fetchTeamWellbeing(memberId: Int?, memberCode: String?): Result<List<TeamWellbeingMember>> = withContext(Dispatchers.IO) { FetchTeamWellbeingCall(memberId, memberCode).execute() }
}
