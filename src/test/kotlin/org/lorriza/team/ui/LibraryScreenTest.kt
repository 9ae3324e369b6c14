package org.lorriza.team.ui

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.Test
import org.junit.runner.RunWith
import org.lorriza.team.MainActivity
import org.lorriza.team.PortalRule
import org.lorriza.team.data.ApiClient
import org.lorriza.team.data.TransactionType
import org.lorriza.team.data.createPlatformDatabase
import org.lorriza.team.data.createPlatformPreferences
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class LibraryScreenTest {
    @get:Rule(order = 0) val portal = PortalRule()
    @get:Rule(order = 1) val setup = object : ExternalResource() {
        override fun before() {
            createPlatformPreferences(ApplicationProvider.getApplicationContext()).memberName = "Anna Berg"
            portal.stub.state.versionCode = 55 // no update dialog over the screen
        }
    }
    @get:Rule(order = 2) val rule = createAndroidComposeRule<MainActivity>()

    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val prefs = createPlatformPreferences(app)
    private val momo get() = portal.stub.state.books.first { it.title == "Momo" }

    private fun waitFor(t: String) = rule.waitUntil(5000) { rule.onAllNodesWithText(t, substring = true).fetchSemanticsNodes().isNotEmpty() }
    private fun type(label: String, text: String) = rule.onNode(hasText(label) and hasSetTextAction()).performTextReplacement(text)
    private fun tab(title: String) = rule.onNodeWithText(title).performClick()
    private fun searchFor(q: String) {
        tab("Katalog & Suche")
        if (q.isNotEmpty()) type("Titel, Autor oder ISBN", q)
        rule.onNodeWithText("Suchen").performClick()
    }
    private fun borrowMomo() {
        tab("Ausleihe / Rückgabe")
        type("ISBN", "9783499225241")
        type("Titel", "Momo")
        type("Name der ausleihenden Person", "Erika Muster")
        type("Kontakt (E-Mail oder Telefon)", "erika@example.org")
        type("Gebühr (€)", "1,50")
        rule.onNodeWithText("Ausleihen").performClick()
    }

    @Before fun open() {
        rule.onNodeWithTag("nav_LIBRARY").performScrollTo().performClick()
    }

    @Test fun searchShowsBookDetails() {
        searchFor("ende")
        waitFor("Momo")
        listOf("Michael Ende", "ISBN: 9783499225241", "verfügbar").forEach { rule.onNodeWithText(it).assertExists() }
        rule.onNodeWithText("Lalka").assertDoesNotExist()
    }

    @Test fun borrowedBookShowsLent() {
        borrowMomo()
        waitFor("an Erika Muster verliehen")
        assertEquals("Erika Muster", momo.lentTo)
        assertEquals(150, portal.stub.state.loans[0].getInt("fee_cents"))
        searchFor("Momo")
        waitFor("ausgeliehen")
    }

    @Test fun lendingLentBookShowsError() {
        runBlocking { ApiClient.borrowBook("9783499225241", "Momo", "Jonas Keller", "", 0) }
        borrowMomo()
        waitFor("Fehler: „Momo“ ist schon an Jonas Keller verliehen")
    }

    @Test fun returnTakesBookBack() {
        runBlocking { ApiClient.borrowBook("9783499225241", "Momo", "Jonas Keller", "", 0) }
        tab("Ausleihe / Rückgabe")
        type("ISBN des zurückgegebenen Buchs", "9783499225241")
        rule.onNodeWithText("Zurückgeben").performClick()
        waitFor("Buch zurückgenommen.")
        assertEquals(null, momo.lentTo)
    }

    @Test fun feeIsBookedIntoSession() {
        val id = runBlocking { ApiClient.startCashSession(null, "Anna Berg", "2025-01-01", "10:00", 5000) }.getOrThrow()
        prefs.activeSessionId = id
        tab("Kontoservice & Gebühr")
        type("Betrag (€)", "2,50")
        rule.onNodeWithText("Gebühr buchen").performClick()
        waitFor("Gebühr gebucht: 2,50 €")
        assertEquals(250, portal.stub.state.session(id).totals["LIBRARY_FEE"])
        assertEquals(250, createPlatformDatabase(app).getSessionTotals(id)[TransactionType.LIBRARY_FEE])
    }

    @Test fun feeWithoutSessionIsRefused() {
        tab("Kontoservice & Gebühr")
        type("Betrag (€)", "2")
        rule.onNodeWithText("Gebühr buchen").performClick()
        waitFor("Keine aktive Kassensitzung")
    }
}
