/*
 * Sends requests to the team portal's JSON HTTP interface and turns the answers into the app's
 * model types. Each public suspend call moves to Dispatchers.IO and hands off to a private OnIo
 * function. That function builds a JSON body, sends it through request (which opens the connection
 * via openConnection), and maps the returned object with a parse helper or a single field read.
 * Every outcome comes back as a Result, so callers check for success instead of catching
 * exceptions. The object holds no mutable state: the base address and app token are read from
 * AppConfig on every request.
 */
package org.lorriza.team.data

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

object ApiClient {
    /**
     * Applied separately as the connect limit and the read limit in openConnection, so one call
     * can block longer than 6 s in total.
     */
    private const val TIMEOUT_MS = 6000

    /**
     * A getter rather than a stored value, so a changed AppConfig.baseUrl applies to the next
     * request. Paths all begin with "/" and are appended as they are, so a base ending in "/"
     * would produce a double slash.
     */
    private val BASE_URL: String
        get() = AppConfig.baseUrl

    /**
     * Only configures the connection; nothing goes over the network until request writes a body or
     * asks for the response code.
     */
    private fun openConnection(url: URL): HttpURLConnection {
        val connection = (url.openConnection() as HttpURLConnection).apply {
            connectTimeout = TIMEOUT_MS
            readTimeout    = TIMEOUT_MS
        }
        // When the key is empty the header is left off entirely, rather than sent with no value.
        val teamKey = AppConfig.teamApiKey
        if (teamKey.isNotEmpty()) {
            connection.setRequestProperty("X-App-Token", teamKey)
        }
        return connection
    }

    /**
     * Every wrapper below follows this pattern: the blocking HttpURLConnection work runs on the IO
     * pool, so any coroutine may call these, including one on the main thread.
     */
    suspend fun fetchTodayRoster(): Result<TodayRoster> = withContext(Dispatchers.IO) { fetchTodayRosterOnIo() }

    suspend fun fetchTodayShifts(): Result<List<ShiftItem>> = withContext(Dispatchers.IO) { fetchTodayShiftsOnIo() }

    /**
     * Resolves to the new assignment's id; memberId and notes may be left out.
     */
    suspend fun assignEventSlot(slotId: Int, memberName: String, memberId: Int? = null, notes: String? = null): Result<Int> =
        withContext(Dispatchers.IO) { assignEventSlotOnIo(slotId, memberName, memberId, notes) }

    suspend fun fetchMembers(): Result<List<TeamMember>> = withContext(Dispatchers.IO) { fetchMembersOnIo() }

    suspend fun fetchArticles(): Result<List<KioskItem>> = withContext(Dispatchers.IO) { fetchArticlesOnIo() }

    suspend fun fetchLatestFloat(): Result<Int> = withContext(Dispatchers.IO) { fetchLatestFloatOnIo() }

    /**
     * The date and startTime strings go to the portal unchanged, and no format check happens here.
     */
    suspend fun startCashSession(
        shiftId: Int?, volunteerName: String, date: String,
        startTime: String, openingFloatCents: Int
    ): Result<Long> = withContext(Dispatchers.IO) {
        startCashSessionOnIo(shiftId, volunteerName, date, startTime, openingFloatCents)
    }

    suspend fun addTransaction(
        sessionId: Long, type: String, amountCents: Int,
        purpose: String, donorName: String?, itemsJson: String?, receiptPhotoUrl: String? = null
    ): Result<Long> = withContext(Dispatchers.IO) {
        addTransactionOnIo(sessionId, type, amountCents, purpose, donorName, itemsJson, receiptPhotoUrl)
    }

    /**
     * For this call and the other Boolean ones, a 2xx answer without a "success" field counts as
     * true, and only an explicit false gives success(false).
     */
    suspend fun linkBarcode(itemId: String, barcode: String): Result<Boolean> = withContext(Dispatchers.IO) { linkBarcodeOnIo(itemId, barcode) }
    suspend fun saveArticle(item: KioskItem): Result<Boolean> = withContext(Dispatchers.IO) { saveArticleOnIo(item) }
    /**
     * Each item carries its own batch list, unlike submitInventorySync, which sends only a count
     * per item id.
     */
    suspend fun submitDetailedInventorySync(
        items: List<InventorySyncItem>,
        countedBy: String,
        notes: String? = null,
        location: String = "Lindenweg (Nordstadt)"
    ): Result<Boolean> = withContext(Dispatchers.IO) {
        submitDetailedInventorySyncOnIo(items, countedBy, notes, location)
    }

    suspend fun submitInventorySync(
        countedItems: Map<String, Int>,
        countedBy: String,
        notes: String? = null,
        location: String = "Lindenweg (Nordstadt)"
    ): Result<Boolean> = withContext(Dispatchers.IO) {
        submitInventorySyncOnIo(countedItems, countedBy, notes, location)
    }

    /**
     * Every amount is sent exactly as the caller computed it; nothing here checks that diffCents,
     * countedCents and expectedCents agree with each other.
     */
    suspend fun closeCashSession(
        sessionId: Long, countedCents: Int, diffCents: Int,
        baseCents: Int, skimCents: Int, salesCents: Int,
        donationsCents: Int, libraryFeesCents: Int,
        payoutsCents: Int, expectedCents: Int, notes: String
    ): Result<Boolean> = withContext(Dispatchers.IO) {
        closeCashSessionOnIo(sessionId, countedCents, diffCents, baseCents, skimCents, salesCents, donationsCents, libraryFeesCents, payoutsCents, expectedCents, notes)
    }

    /**
     * Gives the raw session object, while fetchActiveCashSession below gives the same data parsed
     * into a CashSession.
     */
    suspend fun getActiveCashSession(): Result<JSONObject?> = withContext(Dispatchers.IO) { getActiveCashSessionOnIo() }

    suspend fun fetchActiveCashSession(): Result<CashSession?> = withContext(Dispatchers.IO) { fetchActiveCashSessionOnIo() }

    suspend fun transferCashSession(sessionId: Long, newVolunteerName: String, note: String? = null): Result<Boolean> =
        withContext(Dispatchers.IO) { transferCashSessionOnIo(sessionId, newVolunteerName, note) }

    suspend fun submitInventory(
        countedBy: String, date: String, items: Map<String, Int>, notes: String
    ): Result<Long> = withContext(Dispatchers.IO) { submitInventoryOnIo(countedBy, date, items, notes) }

    suspend fun searchLibraryBooks(query: String): Result<List<LibraryBook>> = withContext(Dispatchers.IO) { searchLibraryBooksOnIo(query) }

    /**
     * Resolves to the portal's "message" text, or "" when the answer has none.
     */
    suspend fun borrowBook(isbn: String, title: String, borrowerName: String, borrowerContact: String, feeCents: Int): Result<String> =
        withContext(Dispatchers.IO) { borrowBookOnIo(isbn, title, borrowerName, borrowerContact, feeCents) }

    suspend fun returnBook(isbn: String): Result<Boolean> = withContext(Dispatchers.IO) { returnBookOnIo(isbn) }

    /**
     * The QR token is URL-encoded into the query string of a GET.
     */
    suspend fun verifyClubMember(qrToken: String): Result<ClubMemberVerification> =
        withContext(Dispatchers.IO) { verifyClubMemberOnIo(qrToken) }

    suspend fun redeemMemberCoffee(qrToken: String, sessionId: String): Result<Int> =
        withContext(Dispatchers.IO) { redeemMemberCoffeeOnIo(qrToken, sessionId) }

    // ── Requests (run on Dispatchers.IO by the calls above) ─────────────────

    /**
     * Sends one request to BASE_URL + path, with [body] as JSON when given. A 2xx answer is parsed
     * as a JSON object (an empty body gives {}); any other code fails with the portal's "error"
     * text, or "HTTP <code>" when there is none. Never throws: IO and JSON errors come back as
     * Result.failure too.
     */
    private fun request(method: String, path: String, body: JSONObject? = null): Result<JSONObject> = runCatching {
        // Building the URL can throw on a malformed base, and runCatching turns that into a
        // failure as well.
        val connection = openConnection(URL("$BASE_URL$path"))
        try {
            connection.requestMethod = method
            // Only POST calls pass a body. doOutput has to be set before outputStream is
            // requested, otherwise the stream cannot be opened for writing.
            if (body != null) {
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.doOutput = true
                connection.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
            }
            // Reading responseCode is what sends the request and waits for the status line; this
            // is where the timeouts take effect.
            val code = connection.responseCode
            val ok = code in 200..299
            // errorStream can be null when an error carries no body; the safe calls and orEmpty
            // turn that case into "".
            val raw = (if (ok) connection.inputStream else connection.errorStream)
                ?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
            // For example, 409 with {"error":"slot full"} fails with "slot full", while 500 with
            // an HTML page (which is not JSON) fails with "HTTP 500".
            if (!ok) throw Exception(runCatching { JSONObject(raw).getString("error") }.getOrDefault("HTTP $code"))
            // A 204 or other empty 2xx answer yields {}. Callers that read a required field then
            // fail through mapCatching, and the optBoolean callers report true.
            if (raw.isBlank()) JSONObject() else JSONObject(raw)
        } finally {
            // Runs on success and failure alike, so no connection stays open after a throw.
            connection.disconnect()
        }
    }

    /**
     * Uses form encoding, so a space becomes "+": "harry potter" is sent as "harry+potter".
     */
    private fun urlEncoded(value: String): String = URLEncoder.encode(value, "UTF-8")

    /** A missing key and a JSON null both give null (optString alone would give "null"). */
    private fun JSONObject.optText(key: String): String? = if (isNull(key)) null else optString(key)

    /**
     * A missing array gives an empty list. If an element is not an object, getJSONObject throws,
     * and the caller's mapCatching turns that into a failure.
     */
    private fun <T> JSONArray?.mapObjects(parse: (JSONObject) -> T): List<T> =
        if (this == null) emptyList() else (0 until length()).map { parse(getJSONObject(it)) }

    /**
     * Only "id" is required; the other fields fall back to defaults or null. The isNull checks
     * keep a JSON null in hours or slot_id from being read as a number.
     */
    private fun parseShift(o: JSONObject) = ShiftItem(
        id = o.getInt("id"),
        date = o.optString("date", ""),
        timeSlot = o.optString("time_slot", ""),
        startTime = o.optText("start_time"),
        endTime = o.optText("end_time"),
        hours = if (o.isNull("hours")) null else o.optDouble("hours"),
        memberName = o.optString("member_name", ""),
        memberColor = o.optText("member_color"),
        location = o.optText("location") ?: "Beispielweg (Nordbezirk)",
        eventId = o.optText("event_id"),
        eventTitle = o.optText("event_title"),
        slotId = if (o.isNull("slot_id")) null else o.optInt("slot_id"),
        slotRole = o.optText("slot_role"),
        notes = o.optText("notes"),
    )

    /**
     * Each entry of assigned_members is read as a name string; a missing array gives no names, and
     * required_helpers defaults to 1.
     */
    private fun parseEventSlot(o: JSONObject): EventSlotItem {
        val names = o.optJSONArray("assigned_members") ?: JSONArray()
        return EventSlotItem(
            id = o.getInt("id"),
            eventId = o.optString("event_id", ""),
            roleName = o.optString("role_name", ""),
            startTime = o.optText("start_time"),
            endTime = o.optText("end_time"),
            requiredHelpers = o.optInt("required_helpers", 1),
            notes = o.optText("notes"),
            assignedMembers = (0 until names.length()).map { names.getString(it) },
        )
    }

    /**
     * Only "id" is required. A missing slots array gives an empty slot list, and a missing source
     * gives "gcal".
     */
    private fun parseEvent(o: JSONObject) = EventItem(
        id = o.getString("id"),
        summary = o.optString("summary", ""),
        description = o.optText("description"),
        location = o.optText("location") ?: "Beispielweg 1, 12345 Musterstadt",
        startTime = o.optString("start_time", ""),
        endTime = o.optString("end_time", ""),
        date = o.optString("date", ""),
        timeSlot = o.optText("time_slot"),
        source = o.optText("source") ?: "gcal",
        slots = o.optJSONArray("slots").mapObjects(::parseEventSlot),
    )

    /**
     * Only "id" is required; an absent or null sphere gives "ehrenamt".
     */
    private fun parseMember(o: JSONObject) = TeamMember(
        id = o.getInt("id"),
        name = o.optString("name", ""),
        shortCode = o.optString("short_code", ""),
        email = o.optText("email"),
        color = o.optText("color"),
        sphere = o.optText("sphere") ?: "ehrenamt",
        canMaintainCoffee = o.optBoolean("can_maintain_coffee", false),
    )

    /** An unknown category name becomes SONSTIGES. */
    private fun parseKioskItem(o: JSONObject) = KioskItem(
        id = o.getString("id"),
        name = o.optString("name", ""),
        priceCents = o.optInt("price_cents", 0),
        costCents = o.optInt("cost_cents", 0),
        barcode = o.optText("barcode"),
        category = ItemCategory.entries.firstOrNull { it.name == o.optString("category") } ?: ItemCategory.SONSTIGES,
    )

    /**
     * The id is read as a Long, matching the Long session ids used by the transaction, close and
     * transfer calls.
     */
    private fun parseCashSession(o: JSONObject) = CashSession(
        id = o.getLong("id"),
        volunteerName = o.optString("volunteer_name", ""),
        date = o.optString("date", ""),
        startTime = o.optString("start_time", ""),
        openingFloatCents = o.optInt("opening_float_cents", 0),
        shiftId = if (o.isNull("shift_id")) null else o.optInt("shift_id"),
    )

    /**
     * No field is required here, so a malformed entry becomes a book with empty texts and
     * available = false rather than a failure.
     */
    private fun parseBook(o: JSONObject) = LibraryBook(
        isbn = o.optString("isbn", ""),
        title = o.optString("title", ""),
        author = o.optString("author", ""),
        available = o.optBoolean("available", false),
    )

    /**
     * Every field has a default, so an answer without "valid" reads as an invalid member instead
     * of a failed request.
     */
    private fun parseClubMember(o: JSONObject) = ClubMemberVerification(
        valid = o.optBoolean("valid", false),
        id = o.optInt("id", 0),
        memberNumber = o.optString("member_number", ""),
        name = o.optString("name", ""),
        tier = o.optString("tier", ""),
        status = o.optString("status", ""),
        validUntil = o.optText("valid_until"),
        coffeeQuotaRemaining = o.optInt("coffee_quota_remaining", 0),
        eventDiscountPct = o.optInt("event_discount_pct", 0),
    )

    /**
     * Both lists are optional: an answer holding only "shifts" gives an empty event list.
     */
    private fun fetchTodayRosterOnIo(): Result<TodayRoster> = request("GET", "/roster/today").mapCatching {
        TodayRoster(it.optJSONArray("shifts").mapObjects(::parseShift), it.optJSONArray("events").mapObjects(::parseEvent))
    }

    private fun fetchTodayShiftsOnIo(): Result<List<ShiftItem>> =
        request("GET", "/shifts/today").mapCatching { it.optJSONArray("shifts").mapObjects(::parseShift) }

    /** Null memberId and notes are left out of the body (org.json's put drops null values). */
    private fun assignEventSlotOnIo(slotId: Int, memberName: String, memberId: Int?, notes: String?): Result<Int> {
        val body = JSONObject().put("member_name", memberName).put("member_id", memberId).put("notes", notes)
        // A 2xx answer without assignment_id becomes a failure rather than a made-up id.
        return request("POST", "/events/slots/$slotId/assign", body).mapCatching { it.getInt("assignment_id") }
    }

    private fun fetchMembersOnIo(): Result<List<TeamMember>> =
        request("GET", "/members").mapCatching { it.optJSONArray("members").mapObjects(::parseMember) }

    private fun fetchArticlesOnIo(): Result<List<KioskItem>> =
        request("GET", "/articles").mapCatching { it.optJSONArray("articles").mapObjects(::parseKioskItem) }

    /**
     * Fails when the field is missing; there is no fallback float.
     */
    private fun fetchLatestFloatOnIo(): Result<Int> =
        request("GET", "/cash/float/latest").mapCatching { it.getInt("opening_float_cents") }

    private fun startCashSessionOnIo(shiftId: Int?, volunteerName: String, date: String, startTime: String, openingFloatCents: Int): Result<Long> {
        // A null shiftId leaves shift_id out of the body, for a session not tied to a shift.
        val body = JSONObject().put("shift_id", shiftId).put("volunteer_name", volunteerName).put("date", date)
            .put("start_time", startTime).put("opening_float_cents", openingFloatCents)
        // The returned session id is what addTransaction, closeCashSession and transferCashSession
        // expect later.
        return request("POST", "/cash/sessions", body).mapCatching { it.getLong("session_id") }
    }

    private fun addTransactionOnIo(
        sessionId: Long, type: String, amountCents: Int,
        purpose: String, donorName: String?, itemsJson: String?, receiptPhotoUrl: String?
    ): Result<Long> {
        // itemsJson is put as a string value, so the portal receives it as text, not as a nested
        // array; null optional fields are dropped.
        val body = JSONObject().put("type", type).put("amount_cents", amountCents).put("purpose", purpose)
            .put("donor_name", donorName).put("items_json", itemsJson).put("receipt_photo_url", receiptPhotoUrl)
        return request("POST", "/cash/sessions/$sessionId/transactions", body).mapCatching { it.getLong("transaction_id") }
    }

    /**
     * Uses map instead of mapCatching because optBoolean cannot throw.
     */
    private fun linkBarcodeOnIo(itemId: String, barcode: String): Result<Boolean> =
        request("POST", "/articles/$itemId/barcode", JSONObject().put("barcode", barcode)).map { it.optBoolean("success", true) }

    private fun saveArticleOnIo(item: KioskItem): Result<Boolean> {
        // The category is sent as the enum name, the same form parseKioskItem matches when reading
        // articles back; a null barcode is left out.
        val body = JSONObject().put("id", item.id).put("name", item.name).put("price_cents", item.priceCents)
            .put("cost_cents", item.costCents).put("barcode", item.barcode).put("category", item.category.name)
        return request("POST", "/articles", body).map { it.optBoolean("success", true) }
    }

    private fun submitDetailedInventorySyncOnIo(items: List<InventorySyncItem>, countedBy: String, notes: String?, location: String): Result<Boolean> {
        // An item with null batches sends an empty "batches" array, and a null mhdDate is left out
        // of its batch object.
        val itemsArr = JSONArray(items.map { item ->
            val batches = JSONArray((item.batches ?: emptyList()).map { b ->
                JSONObject().put("batch_id", b.batchId).put("batch_number", b.batchNumber).put("quantity", b.quantity).put("mhd_date", b.mhdDate)
            })
            JSONObject().put("item_id", item.itemId).put("counted_qty", item.countedQty).put("batches", batches)
        })
        val body = JSONObject().put("counted_by", countedBy).put("notes", notes).put("location", location).put("items", itemsArr)
        return request("POST", "/inventory/detailed", body).map { it.optBoolean("success", true) }
    }

    private fun submitInventorySyncOnIo(countedItems: Map<String, Int>, countedBy: String, notes: String?, location: String): Result<Boolean> {
        // The map becomes a nested object keyed by item id, for example {"coffee":12}.
        val body = JSONObject().put("counted_by", countedBy).put("notes", notes).put("location", location)
            .put("counted_items", JSONObject(countedItems))
        return request("POST", "/inventory/sync", body).map { it.optBoolean("success", true) }
    }

    private fun closeCashSessionOnIo(
        sessionId: Long, countedCents: Int, diffCents: Int,
        baseCents: Int, skimCents: Int, salesCents: Int,
        donationsCents: Int, libraryFeesCents: Int,
        payoutsCents: Int, expectedCents: Int, notes: String
    ): Result<Boolean> {
        // All ten figures are sent as given, and notes is always included.
        val body = JSONObject().put("counted_cents", countedCents).put("diff_cents", diffCents).put("base_cents", baseCents)
            .put("skim_cents", skimCents).put("sales_cents", salesCents).put("donations_cents", donationsCents)
            .put("library_fees_cents", libraryFeesCents).put("payouts_cents", payoutsCents)
            .put("expected_cents", expectedCents).put("notes", notes)
        return request("POST", "/cash/sessions/$sessionId/close", body).map { it.optBoolean("success", true) }
    }

    /** A JSON null (or missing) "session" gives success(null). */
    private fun getActiveCashSessionOnIo(): Result<JSONObject?> =
        request("GET", "/cash/sessions/active").map { it.optJSONObject("session") }

    /**
     * A null session stays success(null); a session object without an id turns into a failure.
     */
    private fun fetchActiveCashSessionOnIo(): Result<CashSession?> =
        getActiveCashSessionOnIo().mapCatching { it?.let(::parseCashSession) }

    private fun transferCashSessionOnIo(sessionId: Long, newVolunteerName: String, note: String?): Result<Boolean> {
        // A null note is left out of the body.
        val body = JSONObject().put("new_volunteer_name", newVolunteerName).put("note", note)
        return request("POST", "/cash/sessions/$sessionId/transfer", body).map { it.optBoolean("success", true) }
    }

    private fun submitInventoryOnIo(countedBy: String, date: String, items: Map<String, Int>, notes: String): Result<Long> {
        // Posts to a different endpoint from submitInventorySync, with an explicit date; the
        // counts are nested under "items".
        val body = JSONObject().put("counted_by", countedBy).put("date", date).put("items", JSONObject(items)).put("notes", notes)
        // The new inventory id is required, and a missing one gives a failure.
        return request("POST", "/inventory", body).mapCatching { it.getLong("inventory_id") }
    }

    /**
     * The query is encoded so that spaces, "&" and "=" stay inside the q parameter.
     */
    private fun searchLibraryBooksOnIo(query: String): Result<List<LibraryBook>> =
        request("GET", "/library/books?q=${urlEncoded(query)}").mapCatching { it.optJSONArray("books").mapObjects(::parseBook) }

    private fun borrowBookOnIo(isbn: String, title: String, borrowerName: String, borrowerContact: String, feeCents: Int): Result<String> {
        val body = JSONObject().put("isbn", isbn).put("title", title).put("borrower_name", borrowerName)
            .put("borrower_contact", borrowerContact).put("fee_cents", feeCents)
        // The message goes back to the caller unchecked.
        return request("POST", "/library/borrow", body).map { it.optString("message", "") }
    }

    /**
     * Only the ISBN identifies the loan being returned.
     */
    private fun returnBookOnIo(isbn: String): Result<Boolean> =
        request("POST", "/library/return", JSONObject().put("isbn", isbn)).map { it.optBoolean("success", true) }

    /**
     * Parses the whole answer object as one verification.
     */
    private fun verifyClubMemberOnIo(qrToken: String): Result<ClubMemberVerification> =
        request("GET", "/club/verify?token=${urlEncoded(qrToken)}").mapCatching(::parseClubMember)

    private fun redeemMemberCoffeeOnIo(qrToken: String, sessionId: String): Result<Int> {
        // The session id is sent as a String here, unlike the Long ids the cash calls use.
        val body = JSONObject().put("qr_token", qrToken).put("session_id", sessionId)
        // Resolves to the quota left after the redemption, and fails when that field is missing.
        return request("POST", "/club/redeem-coffee", body).mapCatching { it.getInt("coffee_quota_remaining") }
    }
}
