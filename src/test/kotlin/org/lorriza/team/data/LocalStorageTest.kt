package org.lorriza.team.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LocalStorageTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test fun articleSavedAndBarcodeLinked() {
        val db = createPlatformDatabase(context)
        db.upsertSingleKioskItem(KioskItem("a3", "Keks", 150, 50, null, ItemCategory.SNACKS))
        db.updateItemBarcode("a3", "4000000000042")
        assertEquals(listOf(KioskItem("a3", "Keks", 150, 50, "4000000000042", ItemCategory.SNACKS)), db.getAllKioskItems())
    }

    @Test fun sessionTotalsPerTypeOfThatSession() {
        val db = createPlatformDatabase(context)
        assertTrue(db.addTransaction(1, TransactionType.SALE, 250, "Kaffee", null) > 0)
        db.addTransaction(1, TransactionType.SALE, 200, "Tee", null)
        db.addTransaction(1, TransactionType.DONATION, 500, "Spende", "Erika Muster")
        db.addTransaction(2, TransactionType.PAYOUT, 300, "Milch", "Anna Berg")
        assertEquals(mapOf(TransactionType.SALE to 450, TransactionType.DONATION to 500), db.getSessionTotals(1))
    }

    @Test fun preferencesKeptAndNullRemoves() {
        val prefs = createPlatformPreferences(context)
        prefs.memberId = 2
        prefs.memberName = "Jonas Keller"
        prefs.activeSessionId = 7L
        prefs.setCashActive(true)
        val again = createPlatformPreferences(context)
        assertEquals(listOf<Any?>(2, "Jonas Keller", 7L, true), listOf(again.getMyMemberId(), again.memberName, again.activeSessionId, again.isCashActive()))
        again.memberId = null
        again.activeSessionId = null
        assertNull(prefs.memberId)
        assertNull(prefs.activeSessionId)
    }

    @Test fun teamKeyInBase64OrNull() {
        val prefs = createPlatformPreferences(context)
        val old = AppConfig.teamApiKey
        try {
            AppConfig.teamApiKey = "team-test-token"
            assertEquals("dGVhbS10ZXN0LXRva2Vu", prefs.getTeamKeyBase64())
            AppConfig.teamApiKey = ""
            assertNull(prefs.getTeamKeyBase64())
        } finally {
            AppConfig.teamApiKey = old
        }
    }
}
