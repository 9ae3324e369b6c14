/*
 * UI tests of the coffee machine screen, run in MainActivity under Robolectric against the portal
 * stub. A rule between the stub and the activity writes a member to preferences: the second stub
 * member, or the first for tests named nonAdmin…, copying its sphere and canMaintainCoffee flag,
 * so the admin tab and admin-only descaling follow the test name. Tests act through visible texts
 * in the coffee_list lazy list and check both the status line and what the stub recorded in
 * coffeeLog, faults, consumables and machine state.
 */
package org.lorriza.team.ui

import android.content.Context
import androidx.compose.ui.test.assertIsSelected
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
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w900dp-h1600dp")
class CoffeeScreenTest {
    @get:Rule(order = 0) val portal = PortalRule()

    /** Jonas Keller (Wartungs-Admin) nutzt die App, in den Tests nonAdmin… Anna Berg. */
    @get:Rule(order = 1) val member = TestRule { base, d ->
        object : Statement() {
            override fun evaluate() {
                // Reading state here works because the portal rule at order 0 has already started
                // the stub when this rule runs.
                val m = state.members[if (d.methodName.startsWith("nonAdmin")) 0 else 1]
                createPlatformPreferences(ApplicationProvider.getApplicationContext<Context>()).apply {
                    // canMaintainCoffee is copied as well, since admin rights can come from that
                    // flag as well as from the sphere.
                    memberId = m.id; memberName = m.name; memberCode = m.shortCode; memberSphere = m.sphere; canMaintainCoffee = m.canMaintainCoffee
                }
                base.evaluate()
            }
        }
    }

    @get:Rule(order = 2) val rule = createAndroidComposeRule<MainActivity>()

    private val state get() = portal.stub.state

    private fun waitText(text: String, substring: Boolean = false) =
        rule.waitUntil(5000) { rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    private fun until(cond: () -> Boolean) = rule.waitUntil(5000) { rule.waitForIdle(); synchronized(state) { cond() } }

    /**
     * Waiting for Status: Bereit ensures the machine status has loaded before a tab is chosen; a
     * null tab stays on the first one.
     */
    private fun open(tab: String? = null) {
        waitText("Später")
        rule.onNodeWithText("Später").performClick()
        rule.onNodeWithTag("nav_COFFEE").performClick()
        waitText("Status: Bereit")
        tab?.let { rule.onNodeWithText(it).performClick() }
    }

    private fun click(text: String, substring: Boolean = false) {
        rule.onNodeWithTag("coffee_list").performScrollToNode(hasText(text, substring))
        rule.onNodeWithText(text, substring).performClick()
    }

    private fun type(label: String, text: String) = rule.onNode(hasText(label) and hasSetTextAction()).performTextInput(text)

    /**
     * Filters the stub's coffee log by its kind field under the state lock, so a test can assert
     * on exactly the entries of one action.
     */
    private fun log(kind: String) = synchronized(state) { state.coffeeLog.filter { it.getString("kind") == kind } }

    /**
     * Saving with the error display logs display_status error and offers a fault report; reporting
     * adds a display_error fault while the machine stays ready, shown as Störung offen rather than
     * a lock.
     */
    @Test fun checkinWithDisplayErrorOpensPresetFaultDialog() {
        open()
        click("Fehlermeldung")
        click("Sichtprüfung ohne Auffälligkeiten")
        click("Check-In speichern")
        waitText("Melden")
        val ci = log("checkin").single()
        assertEquals("error", ci.getString("display_status"))
        assertTrue(ci.getJSONObject("checklist").getBoolean("visual"))
        rule.onNodeWithText("Melden").performClick()
        waitText("Status: Störung offen")
        until { state.faults.size == 1 }
        assertEquals("display_error", state.faults.single().symptomCode)
        assertEquals("ready", state.machine.status)
    }

    /**
     * After these clicks health_ok is false, which leads to a pump fault report, and reporting it
     * locks the machine.
     */
    @Test fun unhealthyCheckoutReportsPumpFaultAndLocks() {
        open("Check-Out")
        click("Maschine läuft einwandfrei")
        click("Wassertank geleert")
        click("Check-Out speichern")
        waitText("Melden")
        rule.onNodeWithText("Melden").performClick()
        waitText("Status: GESPERRT")
        assertFalse(log("checkout").single().getBoolean("health_ok"))
        assertEquals("pump_dull_trickle", state.faults.single().symptomCode)
    }

    /**
     * A leak report locks the machine and names the fault in the lock reason; resolving sets the
     * fault resolved and frees the machine.
     */
    @Test fun reportedFaultLocksAndResolveFreesMachine() {
        open()
        click("Störung melden")
        rule.onNodeWithText("Wasser läuft aus").performClick()
        type("Beschreibung", "Pfütze unter der Maschine")
        rule.onNodeWithText("Melden").performClick()
        waitText("Status: GESPERRT")
        waitText("Sperrgrund: Störung: Wasser läuft aus")
        assertEquals("Pfütze unter der Maschine", state.faults.single().description)
        click("Behoben & Prüfung OK")
        waitText("Status: Bereit")
        assertEquals("resolved", state.faults.single().status)
    }

    @Test fun weeklyMaintenanceIsLogged() {
        open("Wartung")
        listOf("Brühgruppe ausgespült", "Innenraum gereinigt", "Milchsystem gereinigt").forEach { click(it) }
        click("Wochenwartung protokollieren")
        waitText("Wochenwartung (alle 7 Tage): in 7 Tagen")
        val checks = log("maintenance").single().getJSONObject("checklist")
        assertTrue(listOf("brew_group", "interior", "milk").all { checks.getBoolean(it) })
    }

    private fun confirmDescaling() =
        listOf("Echter Entkalker", "Kein Essig", "Großer Auffangbehälter").forEach { click(it, substring = true) }

    /**
     * The agent passes validateDescaling, and the interval restarts at its full 90 days.
     */
    @Test fun descalingIsLogged() {
        open("Entkalken")
        confirmDescaling()
        type("Entkalkungsmittel", "Philips CA6700")
        click("Entkalkung protokollieren")
        waitText("Entkalken (alle 90 Tage): in 90 Tagen")
        assertEquals("Philips CA6700", state.machine.lastDescalingAgent)
    }

    /**
     * First no confirmation is ticked, so the confirmation error shows; once all three are ticked
     * the forbidden agent gives the STOPP error. Nothing may reach the stub: no descaling log and
     * no stored agent.
     */
    @Test fun missingConfirmationOrForbiddenAgentStopsDescaling() {
        open("Entkalken")
        type("Entkalkungsmittel", "Essig")
        click("Entkalkung protokollieren")
        waitText("Alle 3 Sicherheits-Pflichtbestätigungen", substring = true)
        confirmDescaling()
        click("Entkalkung protokollieren")
        waitText("STOPP! Essig", substring = true)
        rule.waitForIdle()
        assertTrue(log("descaling").isEmpty())
        assertEquals(null, state.machine.lastDescalingAgent)
    }

    /**
     * Polls, swallowing the assertion failure, until the node at index among those with this text
     * is selected.
     */
    private fun waitSelected(text: String, index: Int = 0) =
        rule.waitUntil(5000) { runCatching { rule.onAllNodesWithText(text, substring = true)[index].assertIsSelected() }.isSuccess }

    @Test fun consumableChipSetsStatus() {
        open("Vorrat")
        waitText("Kaffeebohnen")
        rule.onAllNodesWithText("Leer", substring = true)[0].performClick()
        until { state.consumables.first { it.id == "beans" }.status == "empty" }
        waitSelected("Leer")
    }

    /**
     * Lock, milk mode and admin-only descaling each go to the stub; the mode chip Intern aktiv is
     * stored as internal_active.
     */
    @Test fun adminLocksMachineAndSetsConfig() {
        open("Admin")
        rule.onNodeWithText("Maschine sperren").performClick()
        waitText("Status: GESPERRT")
        waitText("Maschine freigeben")
        rule.onNodeWithText("Intern aktiv").performClick()
        waitSelected("Intern aktiv")
        rule.onNodeWithText("Entkalken nur durch Admin").performClick()
        until { state.machine.descalingAdminOnly }
        assertEquals("internal_active", state.machine.milkSystemMode)
    }

    /**
     * The flag is set in the stub before the screen loads, so this member sees the refusal text in
     * the descaling tab.
     */
    @Test fun nonAdminSeesNoAdminTabAndNoAdminOnlyDescaling() {
        synchronized(state) { state.machine.descalingAdminOnly = true }
        open("Entkalken")
        waitText("Entkalken ist nur für Wartungs-Admins freigegeben.")
        rule.onNodeWithText("Vorrat").assertExists()
        rule.onNodeWithText("Admin").assertDoesNotExist()
    }

    /**
     * After PL the tab labels change language, so tabs are found by their Polish texts.
     */
    @Test fun polishLabels() {
        open()
        rule.onNodeWithText("PL").performClick()
        rule.onNodeWithText("Konserwacja").performClick()
        rule.onNodeWithText("Zapasy").performClick()
        waitText("Ziarna kawy")
    }
}
