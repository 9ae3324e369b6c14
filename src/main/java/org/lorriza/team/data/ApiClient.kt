package org.lorriza.team.data

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

object ApiClient {
    private const val TIMEOUT_MS = 6000

    /**
     * A getter rather than a stored value, so AppConfig.baseUrl is read again on every access
     * instead of once when the object is initialised.
     */
    private val BASE_URL: String
        get() = AppConfig.baseUrl

    /**
     * Every request gets the same limits. The timeout applies separately to connecting and to each
     * read, so a slow response can take longer than 6000 ms in total.
     */
    private fun openConnection(url: URL): HttpURLConnection {
        val connection = (url.openConnection() as HttpURLConnection).apply {
            connectTimeout = TIMEOUT_MS
            readTimeout    = TIMEOUT_MS
        }
        val teamKey = AppConfig.teamApiKey
        // With an empty key the X-App-Token header is left off entirely rather than sent blank.
        if (teamKey.isNotEmpty()) {
            connection.setRequestProperty("X-App-Token", teamKey)
        }
        return connection
    }

    /**
     * Each public call runs its blocking HttpURLConnection work on Dispatchers.IO, so callers may
     * invoke these from the main thread.
     */
    suspend fun fetchTodayRoster(): Result<TodayRoster> = withContext(Dispatchers.IO) { fetchTodayRosterOnIo() }

    suspend fun fetchTodayShifts(): Result<List<ShiftItem>> = withContext(Dispatchers.IO) { fetchTodayShiftsOnIo() }

    suspend fun assignEventSlot(slotId: Int, memberName: String, memberId: Int? = null, notes: String? = null): Result<Int> =
        withContext(Dispatchers.IO) { assignEventSlotOnIo(slotId, memberName, memberId, notes) }

    suspend fun fetchMembers(): Result<List<TeamMember>> = withContext(Dispatchers.IO) { fetchMembersOnIo() }

    suspend fun fetchArticles(): Result<List<KioskItem>> = withContext(Dispatchers.IO) { fetchArticlesOnIo() }

    suspend fun fetchLatestFloat(): Result<Int> = withContext(Dispatchers.IO) { fetchLatestFloatOnIo() }

    /**
     * Money values here and below are whole cents as Int, so no fractional rounding happens in
     * this client.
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

    suspend fun linkBarcode(itemId: String, barcode: String): Result<Boolean> = withContext(Dispatchers.IO) { linkBarcodeOnIo(itemId, barcode) }
    suspend fun saveArticle(item: KioskItem): Result<Boolean> = withContext(Dispatchers.IO) { saveArticleOnIo(item) }
    /**
     * Both inventory submissions fall back to the same default location. Change them together so
     * the two paths report the same place.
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

    suspend fun closeCashSession(
        sessionId: Long, countedCents: Int, diffCents: Int,
        baseCents: Int, skimCents: Int, salesCents: Int,
        donationsCents: Int, libraryFeesCents: Int,
        payoutsCents: Int, expectedCents: Int, notes: String
    ): Result<Boolean> = withContext(Dispatchers.IO) {
        closeCashSessionOnIo(sessionId, countedCents, diffCents, baseCents, skimCents, salesCents, donationsCents, libraryFeesCents, payoutsCents, expectedCents, notes)
    }

    /**
     * A null inside a successful Result is a different outcome from a failed Result. This variant
     * returns the raw JSON, while fetchActiveCashSession returns a typed CashSession.
     */
    suspend fun getActiveCashSession(): Result<JSONObject?> = withContext(Dispatchers.IO) { getActiveCashSessionOnIo() }

    suspend fun fetchActiveCashSession(): Result<CashSession?> = withContext(Dispatchers.IO) { fetchActiveCashSessionOnIo() }

    suspend fun transferCashSession(sessionId: Long, newVolunteerName: String, note: String? = null): Result<Boolean> =
        withContext(Dispatchers.IO) { transferCashSessionOnIo(sessionId, newVolunteerName, note) }

    suspend fun submitInventory(
        countedBy: String, date: String, items: Map<String, Int>, notes: String
    ): Result<Long> = withContext(Dispatchers.IO) { submitInventoryOnIo(countedBy, date, items, notes) }

    suspend fun searchLibraryBooks(query: String): Result<List<LibraryBook>> = withContext(Dispatchers.IO) { searchLibraryBooksOnIo(query) }

    suspend fun borrowBook(isbn: String, title: String, borrowerName: String, borrowerContact: String, feeCents: Int): Result<String> =
        withContext(Dispatchers.IO) { borrowBookOnIo(isbn, title, borrowerName, borrowerContact, feeCents) }

    suspend fun returnBook(isbn: String): Result<Boolean> = withContext(Dispatchers.IO) { returnBookOnIo(isbn) }

    suspend fun verifyClubMember(qrToken: String): Result<ClubMemberVerification> =
        withContext(Dispatchers.IO) { verifyClubMemberOnIo(qrToken) }

    suspend fun redeemMemberCoffee(qrToken: String, sessionId: String): Result<Int> =
        withContext(Dispatchers.IO) { redeemMemberCoffeeOnIo(qrToken, sessionId) }
}
