/*
 * UI tests of the briefing screen that run MainActivity under Robolectric against the portal stub
 * and check both what the screen shows and what reached the stub's state. Rule order matters: the
 * stub starts first so AppConfig points at it, then the member is written to preferences, and only
 * then is the activity launched, so it finds both. Each test opens the briefing the same way, acts
 * through visible texts, and polls the shared state under its lock.
 */
package org.lorriza.team.ui

import android.content.Context
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.lorriza.team.MainActivity
import org.lorriza.team.PortalRule
import org.lorriza.team.data.createPlatformPreferences
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w600dp-h1200dp")
class BriefingScreenTest {
    /**
     * Order 0 makes this rule wrap the others, so the stub is up before the member and activity
     * rules run and is stopped after them.
     */
    @get:Rule(order = 0) val portal = PortalRule()

    /** Anna Berg (BFD) uses the app, except in the tests named noMember…. */
    @get:Rule(order = 1) val member = TestRule { base, d ->
        object : Statement() {
            override fun evaluate() {
                // Tests named noMember… skip this, so no member is stored and the app shows its
                // member picker.
                if (!d.methodName.startsWith("noMember")) prefs().apply { memberId = 1; memberName = "Anna Berg"; memberCode = "AB"; memberSphere = "bfd" }
                base.evaluate()
            }
        }
    }

    @get:Rule(order = 2) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * These are getters because the stub exists only after the rule's before step, which runs
     * after the test class is constructed.
     */
    private val state get() = portal.stub.state
    private val anna get() = state.members[0]
    private fun prefs() = createPlatformPreferences(ApplicationProvider.getApplicationContext<Context>())

    private fun waitText(text: String, substring: Boolean = false) =
        rule.waitUntil(5000) { rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Each poll lets Compose settle first, then reads the state under synchronized(state), the
     * same lock the tests take when seeding it.
     */
    private fun until(cond: () -> Boolean) = rule.waitUntil(5000) { rule.waitForIdle(); synchronized(state) { cond() } }

    /**
     * Clicks Später, which appears first on start, switches to the briefing tab, and waits until a
     * task title shows and the loading text is gone, so later steps see loaded data.
     */
    private fun open() {
        waitText("Später")
        rule.onNodeWithText("Später").performClick()
        rule.onNodeWithTag("nav_BRIEFING").performClick()
        waitText("Kasse zählen")
        rule.waitUntil(5000) { rule.onAllNodesWithText("Lade…").fetchSemanticsNodes().isEmpty() }
    }

    /** Waits until the list holds [text] and scrolls to it. */
    private fun seen(text: String, substring: Boolean = false) =
        rule.waitUntil(5000) { runCatching { rule.onNodeWithTag("briefing_list").performScrollToNode(hasText(text, substring)) }.isSuccess }

    /**
     * Scrolls first because items of the lazy list that are off screen are not composed and cannot
     * be found by text.
     */
    private fun click(text: String, substring: Boolean = false) {
        seen(text, substring)
        rule.onNodeWithText(text, substring).performClick()
    }

    /**
     * Requiring a set-text action picks the text field carrying the label rather than a plain text
     * with the same words.
     */
    private fun type(label: String, text: String) = rule.onNode(hasText(label) and hasSetTextAction()).performTextInput(text)

    private fun seedCheckin(): Int = synchronized(state) { state.checkIn(anna, JSONObject().put("time_slot", "10-14")).getJSONObject("checkin").getInt("id") }

    /**
     * No slot is chosen in the UI, so 10-14 and the first-shift flags are what the app and stub
     * infer; the lock line shows that live signals reach the list.
     */
    @Test fun checkInWithInferredSlotAndFlags() {
        open()
        click("Einchecken")
        until { state.checkins.any { it.member.id == 1 } }
        val c = state.checkins.single()
        assertEquals("10-14", c.timeSlot)
        assertTrue(c.isFirstShift && !c.isLastShift)
        waitText("Eingecheckt seit", substring = true)
        seen("🔒 Gartensaal gesperrt (maintenance)")
    }

    @Test fun flipLastShiftFlagOfMyCheckin() {
        seedCheckin()
        open()
        waitText("Eingecheckt seit", substring = true)
        click("Letzte Schicht")
        until { state.checkins.single().isLastShift }
    }

    /**
     * After checkout the stub must hold the note and the wellbeing acknowledgement, and the note
     * must reappear in the handover list.
     */
    @Test fun checkOutWithHandoverShowsMessage() {
        seedCheckin()
        open()
        waitText("Eingecheckt seit", substring = true)
        type("Übergabe an die nächste Schicht", "Spülmaschine läuft noch")
        click("Ich habe auf mich geachtet", substring = true)
        click("Auschecken")
        waitText("Danke, Anna! Schönen Feierabend.")
        val c = state.checkins.single()
        assertTrue(c.checkedOutAt != null && c.wellbeingAcknowledged)
        assertEquals("Spülmaschine läuft noch", c.handoverNotes)
        seen("Spülmaschine läuft noch")
    }

    /**
     * The check-in is closed directly in the stub so the screen offers syncing the last closed
     * check-in; the new timesheet entry must carry the same checkin_id.
     */
    @Test fun bfdSyncOfLastClosedCheckin() {
        val id = seedCheckin()
        synchronized(state) { state.checkOut(anna, JSONObject().put("checkin_id", id)) }
        open()
        click("In ZEFEB übernehmen")
        until { state.timesheet.size == 1 }
        assertEquals(id, state.timesheet[0].getInt("checkin_id"))
        waitText("✓ Bereits in ZEFEB übernommen")
    }

    @Test fun toggleTaskAndShowPolishTitles() {
        open()
        click("Kasse zählen")
        until { state.tasks[1].doneBy == "AB" }
        waitText("Kasse zählen (AB)")
        rule.onNodeWithText("PL").performClick()
        waitText("Włącz ekspres")
    }

    @Test fun answerRequestSendsDraftThenDoneClosesIt() {
        open()
        seen("Antwort eingeben…")
        type("Antwort eingeben…", "Liegt im Büro")
        click("Antworten →")
        until { state.requests[0].status == "answered" }
        assertEquals("Liegt im Büro", state.requests[0].answerText)
        waitText("Liegt im Büro")
        click("Done ✓")
        until { state.requests[0].status == "done" }
    }

    @Test fun createRequestAppearsInList() {
        open()
        click("+ Neue Anfrage")
        rule.onNodeWithText("Info").performClick()
        type("Titel", "Neue Tassen sind da")
        rule.onNodeWithText("Einstellen").performClick()
        until { state.requests.any { it.title == "Neue Tassen sind da" && it.kind == "info" && it.createdBy.id == 1 } }
        seen("Neue Tassen sind da", substring = true)
    }

    /**
     * With only details typed the stub rejects the missing title; the dialog must stay open with
     * the input, and the stub keeps only its one seeded request.
     */
    @Test fun failedCreateRequestKeepsDialogAndInput() {
        open()
        click("+ Neue Anfrage")
        type("Details", "Bitte bis Freitag")
        rule.onNodeWithText("Einstellen").performClick()
        until { ShadowToast.getTextOfLatestToast() == "Fehler: Titel fehlt" }
        rule.onNodeWithText("Bitte bis Freitag").assertExists()
        rule.onNodeWithText("Einstellen").assertExists()
        assertEquals(1, state.requests.size)
    }

    /**
     * Getränke is stored as the key getraenke, shown after the name; clicking the row marks it
     * done, and addedBy comes from the stored member name.
     */
    @Test fun addAndToggleShoppingItem() {
        open()
        rule.onNodeWithText("Einkauf").performClick()
        type("Was fehlt?", "Zucker")
        rule.onNodeWithText("Getränke").performClick()
        rule.onNodeWithText("Hinzufügen").performClick()
        waitText("Zucker · getraenke", substring = true)
        rule.onNodeWithText("Zucker · getraenke", substring = true).performClick()
        until { state.shopping.single { it.itemName == "Zucker" }.status == "done" }
        assertEquals("Anna Berg", state.shopping.last().addedBy)
    }

    /**
     * The first click with an empty name adds nothing, so afterwards only the seeded Milch and the
     * new item exist, the latter with the default category lebensmittel.
     */
    @Test fun blankShoppingNameAddsNothing() {
        open()
        rule.onNodeWithText("Einkauf").performClick()
        rule.onNodeWithText("Hinzufügen").performClick()
        type("Was fehlt?", "Zucker")
        rule.onNodeWithText("Hinzufügen").performClick()
        waitText("Zucker · lebensmittel", substring = true)
        assertEquals(listOf("Milch", "Zucker"), state.shopping.map { it.itemName })
    }

    @Test fun saveWellbeingProfile() {
        open()
        rule.onNodeWithText("Wellbeing").performClick()
        waitText("Flexibel")
        rule.onNodeWithText("Flexibel").performClick()
        type("Meine Grenzen / Hinweis ans Team", "Nach 20 Uhr offline")
        click("Ich plane meine Pausen ein")
        click("Speichern")
        until { state.wellbeing[1] != null }
        val p = state.wellbeing[1]!!
        assertEquals("flexible", p.getString("availability_mode"))
        assertEquals("Nach 20 Uhr offline", p.getString("boundary_note"))
        assertTrue(p.getJSONObject("checklist_progress").getBoolean("breaks"))
    }

    /**
     * Picking the second member in the picker stores id 2, and the wellbeing tab then shows
     * another member's entry, so the data reloads for the new member.
     */
    @Test fun noMemberOpensPickerAndSwitchReloadsForChosenMember() {
        open()
        waitText("Wer nutzt die App?")
        rule.onNode(hasText("Jonas Keller") and hasClickAction()).performClick()
        waitText("Angemeldet: Jonas Keller")
        assertEquals(2, prefs().memberId)
        rule.onNodeWithText("Wellbeing").performClick()
        seen("Marta Nowak (MN)")
    }
}
