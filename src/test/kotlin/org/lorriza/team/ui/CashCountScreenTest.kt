/*
 * Closes a cash session through the cash count screen and checks the figures the stub receives.
 * The session is opened on the stub through ApiClient, its sale is mirrored in the local database,
 * and preferences mark it active so the screen loads it. After closing, the stored session id and
 * the cash flag must both be cleared.
 */
package org.lorriza.team.ui

import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.lorriza.team.MainActivity
import org.lorriza.team.PortalRule
import org.lorriza.team.data.ApiClient
import org.lorriza.team.data.TransactionType
import org.lorriza.team.data.createPlatformDatabase
import org.lorriza.team.data.createPlatformPreferences
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CashCountScreenTest {
    @get:Rule(order = 0) val portal = PortalRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    private val prefs get() = createPlatformPreferences(rule.activity)
    private fun waitFor(t: String) = rule.waitUntil(5000) { rule.onAllNodesWithText(t, substring = true).fetchSemanticsNodes().isNotEmpty() }

    /** A session with 50 € float and a 4.50 € sale: 54.50 € expected. */
    private fun openCount() {
        // 5000 cents of float plus the 450 cent sale below make the 5450 expected.
        val id = runBlocking { ApiClient.startCashSession(null, "Anna Berg", "2025-05-05", "10:00", 5000).getOrThrow() }
        runBlocking { ApiClient.addTransaction(id, "SALE", 450, "Verkauf", null, null).getOrThrow() }
        createPlatformDatabase(rule.activity).addTransaction(id, TransactionType.SALE, 450, "Verkauf", null)
        prefs.apply { activeSessionId = id; setCashActive(true) }
        rule.onNodeWithTag("nav_CASH_COUNT").performScrollTo().performClick()
        waitFor("Kassensitzung #$id")
    }

    /**
     * Count fields are tagged count_ plus the denomination in cents, so count(5000, "1") enters
     * one 50 € piece.
     */
    private fun count(cents: Int, pieces: String) {
        rule.onNodeWithTag("cash_count_list").performScrollToNode(hasTestTag("count_$cents"))
        rule.onNodeWithTag("count_$cents").performTextInput(pieces)
    }

    @Test fun countClosesSessionWithDifference() {
        openCount()
        count(5000, "1"); count(500, "1")
        rule.onNodeWithTag("cash_count_list").performScrollToNode(hasText("Kasse schließen & Schicht beenden"))
        rule.onNodeWithText("Kasse schließen & Schicht beenden").performClick()
        rule.waitUntil(5000) { rule.waitForIdle(); portal.stub.state.cashSessions.last().close != null }
        val close = portal.stub.state.cashSessions.last().close!!
        // One 5000 and one 500 piece give 5500 counted against 5450 expected, a difference of 50;
        // sales are 450 and skim_cents is expected at 500.
        assertEquals(listOf(5500, 5450, 50, 450, 500), listOf("counted_cents", "expected_cents", "diff_cents", "sales_cents", "skim_cents").map { close.getInt(it) })
        rule.waitUntil(5000) { rule.waitForIdle(); prefs.activeSessionId == null }
        assertEquals(false, prefs.isCashActive())
    }
}
