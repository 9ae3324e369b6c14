package org.lorriza.team.ui

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.lorriza.team.MainActivity
import org.lorriza.team.PortalRule
import org.lorriza.team.data.ApiClient
import org.lorriza.team.data.createPlatformPreferences
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KioskScreenTest {
    @get:Rule(order = 0) val portal = PortalRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    private val session get() = portal.stub.state.cashSessions.last()
    private fun waitFor(t: String) = rule.waitUntil(5000) { rule.onAllNodesWithText(t, substring = true).fetchSemanticsNodes().isNotEmpty() }
    private fun until(c: () -> Boolean) = rule.waitUntil(5000) { rule.waitForIdle(); c() }
    private fun click(t: String) = rule.onNodeWithText(t).performClick()

    private fun openKiosk() {
        val id = runBlocking { ApiClient.startCashSession(null, "Anna Berg", "2025-05-05", "10:00", 5000).getOrThrow() }
        createPlatformPreferences(rule.activity).apply { activeSessionId = id; setCashActive(true) }
        rule.onNodeWithTag("nav_KASSE").performScrollTo().performClick()
        waitFor("Apfelschorle")
    }

    private fun scan(code: String) {
        rule.onNodeWithTag("scanner_input").performTextInput(code)
        click("Übernehmen")
    }

    @Test fun saleOfTwoArticlesBooksItsTotal() {
        openKiosk()
        click("Kaffee"); click("Kaffee"); click("Apfelschorle")
        rule.onNodeWithTag("kiosk_grid").performScrollToNode(hasText("Verkaufen"))
        waitFor("2× Kaffee")
        click("Verkaufen")
        until { session.transactions.isNotEmpty() }
        assertEquals("SALE" to 700, session.transactions[0].let { it.type to it.amountCents })
        waitFor("Tippe auf Artikel")
    }

    @Test fun emptyCartSellsNothing() {
        openKiosk()
        rule.onNodeWithTag("kiosk_grid").performScrollToNode(hasText("Verkaufen"))
        rule.onNodeWithText("Verkaufen").assertIsNotEnabled()
        assertEquals(0, session.transactions.size)
    }

    @Test fun donationIsBookedWithDonor() {
        openKiosk()
        click("Spende")
        rule.onNodeWithTag("amount_input").performTextInput("5,50")
        rule.onNodeWithTag("amount_second_input").performTextInput("Erika")
        click("Spende buchen")
        until { session.transactions.isNotEmpty() }
        val t = session.transactions[0]
        assertEquals(listOf("DONATION", 550, "Erika"), listOf(t.type, t.amountCents, t.donorName))
    }

    @Test fun receiptWithNewArticleBooksPayout() {
        openKiosk()
        click("Wareneingang"); click("Barcode scannen / eingeben")
        scan("4000000000099")
        click("Neuen Artikel anlegen")
        rule.onNodeWithTag("new_article_name").performTextInput("Brezel")
        rule.onNodeWithTag("new_article_price").performTextInput("1.20")
        rule.onNodeWithTag("new_article_cost").performTextInput("0.50")
        click("Artikel anlegen")
        waitFor("Artikel: Brezel")
        rule.onNodeWithTag("receipt_qty").performTextReplacement("4")
        click("Einkauf buchen")
        until { session.transactions.isNotEmpty() }
        assertEquals("PAYOUT" to 200, session.transactions[0].let { it.type to it.amountCents })
        val brezel = portal.stub.state.articles.values.single { it.getString("name") == "Brezel" }
        assertEquals("4000000000099", brezel.getString("barcode"))
    }

    @Test fun unknownBarcodeIsLinkedToArticle() {
        openKiosk()
        click("Wareneingang"); click("Barcode scannen / eingeben")
        scan("4000000000042")
        click("Mit Artikel verknüpfen")
        rule.onNode(hasText("Keks") and hasClickAction() and hasAnyAncestor(isDialog())).performClick()
        waitFor("Artikel: Keks")
        assertEquals("4000000000042", portal.stub.state.articles["a3"]!!.getString("barcode"))
    }

    @Test fun freeCoffeeLowersQuota() {
        openKiosk()
        click("Mitglieds-QR")
        scan("CLUB-QR-4711")
        waitFor("Freikaffees übrig: 3")
        rule.onNodeWithText("Gold", substring = true).assertExists()
        click("Freikaffee buchen")
        until { portal.stub.state.club[0].coffeeQuota == 2 }
    }

    @Test fun unknownOrExpiredCardIsRefused() {
        openKiosk()
        click("Mitglieds-QR")
        scan("KEIN-MITGLIED")
        waitFor("Ungültiger Mitgliedsausweis: Unbekannter Mitgliedsausweis")
        click("Schließen")
        click("Mitglieds-QR")
        scan("CLUB-QR-0815")
        waitFor("Ausweis ungültig (expired)")
        rule.onNodeWithText("Freikaffee buchen").assertIsNotEnabled()
    }
}
