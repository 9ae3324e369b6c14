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
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.Test
import org.junit.runner.RunWith
import org.lorriza.team.MainActivity
import org.lorriza.team.PortalRule
import org.lorriza.team.data.createPlatformPreferences
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class InventoryScreenTest {
    @get:Rule(order = 0) val portal = PortalRule()
    @get:Rule(order = 1) val setup = object : ExternalResource() {
        override fun before() {
            createPlatformPreferences(ApplicationProvider.getApplicationContext()).memberName = "Anna Berg"
            portal.stub.state.versionCode = 55 // no update dialog over the screen
        }
    }
    @get:Rule(order = 2) val rule = createAndroidComposeRule<MainActivity>()

    private fun shown(t: String) = rule.onAllNodesWithText(t).fetchSemanticsNodes().isNotEmpty()
    private fun until(c: () -> Boolean) = rule.waitUntil(5000) { rule.waitForIdle(); c() }
    private fun search(q: String) = rule.onNode(hasSetTextAction()).performTextReplacement(q)
    private fun field(label: String, i: Int = 0) = rule.onAllNodes(hasText(label) and hasSetTextAction())[i]

    @Before fun open() {
        rule.onNodeWithTag("nav_INVENTORY").performScrollTo().performClick()
        rule.waitUntil(5000) { shown("Apfelschorle") }
    }

    @Test fun countsAndSubmitsWithBatches() {
        rule.onAllNodesWithText("MHD / Charge")[0].performClick() // Apfelschorle, first by name
        field("Menge").performTextReplacement("3")
        field("MHD (JJJJ-MM-TT)").performTextReplacement("2026-12-31")
        field("Chargennummer / Lot (optional)").performTextReplacement("L1")
        rule.onNodeWithText("Weitere Charge mit MHD hinzufügen").performClick()
        field("Menge", 1).performTextReplacement("2")
        field("MHD (JJJJ-MM-TT)", 1).performTextReplacement("2027-03-01")
        rule.onNodeWithText("Übernehmen").performClick()
        rule.onNodeWithText("5").assertExists()
        search("Kaffee")
        rule.onNodeWithText("+5").performClick()
        rule.onNodeWithText("+1").performClick()
        rule.onNodeWithText("6").assertExists()
        rule.onNodeWithText("Inventur abschicken").performClick()
        until { ShadowToast.getTextOfLatestToast() == "Inventur übermittelt (4 Artikel)." }
        val inv = portal.stub.state.inventories[0]
        assertEquals("Anna Berg", inv.getString("counted_by"))
        val items = (0 until 4).map { inv.getJSONArray("items").getJSONObject(it) }.associateBy { it.getString("item_id") }
        assertEquals(6, items.getValue("a1").getInt("counted_qty"))
        val a2 = items.getValue("a2")
        assertEquals(5, a2.getInt("counted_qty"))
        val b = a2.getJSONArray("batches")
        assertEquals("2026-12-31 L1 3", b.getJSONObject(0).run { "${getString("mhd_date")} ${getString("batch_number")} ${getInt("quantity")}" })
        assertEquals("2027-03-01 2", b.getJSONObject(1).run { "${getString("mhd_date")} ${getInt("quantity")}" })
    }

    @Test fun searchAndCategoryNarrow() {
        search("k")
        assertEquals(listOf(true, true, false, false), listOf("Kaffee", "Keks", "Tee", "Apfelschorle").map(::shown))
        rule.onNodeWithText("SNACKS").performClick()
        assertEquals(listOf(false, true), listOf("Kaffee", "Keks").map(::shown))
    }
}
