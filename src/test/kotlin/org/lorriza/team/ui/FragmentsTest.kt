package org.lorriza.team.ui

import android.content.Context
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.lorriza.team.data.TeamMember
import org.lorriza.team.data.createPlatformPreferences
import org.lorriza.team.ui.screens.CoffeeSubTab
import org.lorriza.team.ui.screens.MemberRowItemContent
import org.lorriza.team.ui.screens.SubTabItemsContent
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FragmentsTest {
    @get:Rule val rule = createComposeRule()

    @Test fun subTabChipClickSelectsTab() {
        val tabs = CoffeeSubTab.entries
        val subTab = mutableStateOf(CoffeeSubTab.CHECKIN)
        rule.setContent {
            LazyColumn { items(tabs.size) { i -> SubTabItemsContent(tabs, subTab, false).invoke(this, i, currentComposer, 0) } }
        }
        rule.onNodeWithText("Check-In").assertIsSelected()
        rule.onNodeWithText("Wartung").performClick()
        rule.onNodeWithText("Wartung").assertIsSelected()
        rule.onNodeWithText("Check-In").assertIsNotSelected()
        assertEquals(CoffeeSubTab.MAINTENANCE, subTab.value)
    }

    @Test fun memberRowClickPicksMember() {
        val prefs = createPlatformPreferences(ApplicationProvider.getApplicationContext<Context>())
        val members = listOf(
            TeamMember(1, "Anna Berg", "AB", color = "#2563EB"),
            TeamMember(2, "Jonas Keller", "JK", color = "#16A34A", sphere = "vorstand", canMaintainCoffee = true)
        )
        val picker = mutableStateOf(true)
        rule.setContent {
            LazyColumn { items(members.size) { i -> MemberRowItemContent(members, prefs, null, picker).invoke(this, i, currentComposer, 0) } }
        }
        rule.onNodeWithText("Jonas Keller").performClick()
        rule.waitForIdle()
        assertEquals("JK", prefs.memberCode)
        assertEquals(2, prefs.memberId)
        assertFalse(picker.value)
    }
}
