package org.lorriza.team.portal

import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.lorriza.team.TestPortal
import org.lorriza.team.data.ApiClient
import org.lorriza.team.data.AppUpdateChecker
import org.lorriza.team.data.InventoryBatchEntry
import org.lorriza.team.data.InventorySyncItem
import org.lorriza.team.data.ItemCategory
import org.lorriza.team.data.KioskItem

class ApiClientPortalTest {
    private val stub = TestPortal.start()

    @After fun stop() = TestPortal.stop()

    @Test fun signingUpForASlotAddsAShift() = runBlocking {
        val roster = ApiClient.fetchTodayRoster().getOrThrow()
        assertEquals(listOf("Anna Berg", "Marta Nowak"), roster.shifts.map { it.memberName })
        val aufbau = roster.events.single().slots.first { it.roleName == "Aufbau" }
        ApiClient.assignEventSlot(aufbau.id, "Jonas Keller", 2).getOrThrow()
        assertEquals("Jonas Keller" to "Aufbau", ApiClient.fetchTodayShifts().getOrThrow().last().let { it.memberName to it.slotRole })
        assertEquals("Slot Aufbau ist voll", ApiClient.assignEventSlot(aufbau.id, "Anna Berg", 1).exceptionOrNull()?.message)
        assertEquals(listOf("AB", "JK", "MN"), ApiClient.fetchMembers().getOrThrow().map { it.shortCode })
    }

    @Test fun saleShowsInTheSessionTotalsAndClosingKeepsTheBase() = runBlocking {
        assertEquals(5000, ApiClient.fetchLatestFloat().getOrThrow())
        val id = ApiClient.startCashSession(1, "Anna Berg", "2025-05-02", "10:00", 5000).getOrThrow()
        assertTrue(ApiClient.startCashSession(null, "Marta Nowak", "2025-05-02", "10:05", 0).isFailure)
        ApiClient.addTransaction(id, "SALE", 400, "Kaffee, Keks", null, "[]").getOrThrow()
        ApiClient.addTransaction(id, "DONATION", 200, "Spende", "Erika", null).getOrThrow()
        ApiClient.transferCashSession(id, "Marta Nowak").getOrThrow()
        assertEquals("Marta Nowak", ApiClient.fetchActiveCashSession().getOrThrow()?.volunteerName)
        assertEquals(mapOf("SALE" to 400, "DONATION" to 200, "LIBRARY_FEE" to 0, "PAYOUT" to 0), stub.state.session(id).totals)

        ApiClient.closeCashSession(id, 5600, 0, 3000, 2600, 400, 200, 0, 0, 5600, "").getOrThrow()
        assertNull(ApiClient.getActiveCashSession().getOrThrow())
        assertEquals(3000, ApiClient.fetchLatestFloat().getOrThrow())
        assertTrue(ApiClient.addTransaction(id, "SALE", 100, "zu spät", null, null).isFailure)
    }

    @Test fun articlesBarcodesAndInventoryAreStored() = runBlocking {
        ApiClient.saveArticle(KioskItem("a5", "Mate", 250, 120, null, ItemCategory.GETRAENKE)).getOrThrow()
        ApiClient.linkBarcode("a5", "4000000000042").getOrThrow()
        assertEquals("4000000000042", ApiClient.fetchArticles().getOrThrow().first { it.id == "a5" }.barcode)
        assertTrue(ApiClient.linkBarcode("a9", "1").isFailure)
        val batch = InventoryBatchEntry(batchNumber = "L7", quantity = 12, mhdDate = "2026-01-31")
        ApiClient.submitDetailedInventorySync(listOf(InventorySyncItem("a1", 12, listOf(batch))), "Anna Berg").getOrThrow()
        val inv = stub.state.inventories.single()
        assertEquals("L7", inv.getJSONArray("items").getJSONObject(0).getJSONArray("batches").getJSONObject(0).getString("batch_number"))
    }

    @Test fun aBorrowedBookIsLentAndCannotBeBorrowedTwice() = runBlocking {
        val momo = ApiClient.searchLibraryBooks("momo").getOrThrow().single()
        ApiClient.borrowBook(momo.isbn, momo.title, "Erika Muster", "erika@example.org", 100).getOrThrow()
        assertFalse(ApiClient.searchLibraryBooks("Ende").getOrThrow().single().available)
        assertEquals("„Momo“ ist schon an Erika Muster verliehen", ApiClient.borrowBook(momo.isbn, momo.title, "Jan", "", 0).exceptionOrNull()?.message)
        ApiClient.returnBook(momo.isbn).getOrThrow()
        assertTrue(ApiClient.searchLibraryBooks(momo.isbn).getOrThrow().single().available)
        assertTrue(ApiClient.returnBook(momo.isbn).isFailure)
    }

    @Test fun freeCoffeeLowersTheQuotaUntilNoneIsLeft() = runBlocking {
        assertEquals("Gold", ApiClient.verifyClubMember("CLUB-QR-4711").getOrThrow().tier)
        assertEquals(listOf(2, 1, 0), List(3) { ApiClient.redeemMemberCoffee("CLUB-QR-4711", "7").getOrThrow() })
        assertTrue(ApiClient.redeemMemberCoffee("CLUB-QR-4711", "7").isFailure)
        assertEquals("Unbekannter Mitgliedsausweis", ApiClient.verifyClubMember("CLUB-QR-0000").exceptionOrNull()?.message)
    }

    @Test fun anUpdateIsOfferedToOlderVersionsOnly() = runBlocking {
        assertEquals("1.1", AppUpdateChecker.checkForPortalUpdate(55)?.versionName)
        assertNull(AppUpdateChecker.checkForPortalUpdate(56))
    }
}
