/*
 * Pins small rules with boundary values: break minutes by shift length, the descaling safety
 * check, maintenance-admin rights, update metadata parsing, slot fullness and hex colour parsing.
 * Each test calls the rule directly, with no portal and no Android state.
 */
package org.lorriza.team.data

import androidx.compose.ui.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.lorriza.team.ui.theme.LorriZaRed
import org.lorriza.team.ui.theme.parseHexColor

class DataRulesTest {
    @Test fun breakIsDueOnlyPastSixAndNineHours() {
        // The thresholds are strict: 360 minutes needs no break and 361 needs 30, 540 still needs
        // 30 and 541 needs 45. The sphere check accepts padded upper-case input and treats null as
        // false.
        assertEquals(listOf(0, 30, 30, 45), listOf(360, 361, 540, 541).map(BfdBreakCalculator::requiredBreakMinutes))
        assertTrue(BfdBreakCalculator.isBfdSphere(" BFD "))
        assertFalse(BfdBreakCalculator.isBfdSphere(null))
        assertFalse(BfdBreakCalculator.isBfdSphere("ehrenamt"))
    }

    @Test fun descalingNeedsAllConfirmationsAnAgentAndNoForbiddenOne() {
        // validateDescaling returns null when all is well and an error text otherwise. The text is
        // checked only by its prefix for a missing confirmation, a blank agent and a forbidden
        // agent, the last matched even inside a compound word.
        assertTrue(CoffeeSafetyValidator.validateDescaling(true, false, true, "CA6700")!!.startsWith("Alle 3"))
        assertTrue(CoffeeSafetyValidator.validateDescaling(true, true, true, "  ")!!.startsWith("Bitte"))
        assertTrue(CoffeeSafetyValidator.validateDescaling(true, true, true, "Haushalts-Essig")!!.startsWith("STOPP"))
        assertTrue(CoffeeSafetyValidator.validateDescaling(true, true, true, "Nurwasser")!!.startsWith("STOPP"))
        assertNull(CoffeeSafetyValidator.validateDescaling(true, true, true, "Philips CA6700"))
    }

    @Test fun maintenanceAdminBySphereOrFlag() {
        // A Vorstand sphere, even with a leading space, or the explicit flag grants admin rights;
        // bfd without the flag does not.
        assertTrue(CoffeeSafetyValidator.isMaintenanceAdmin(" Vorstand", false))
        assertTrue(CoffeeSafetyValidator.isMaintenanceAdmin(null, true))
        assertFalse(CoffeeSafetyValidator.isMaintenanceAdmin("bfd", false))
        assertFalse(CoffeeSafetyValidator.canManageBriefing("ehrenamt"))
    }

    @Test fun updateMetadataParsedAndCompared() {
        // A blank apkUrl falls back to a fixed portal download address, and the tag is the version
        // name prefixed with v. An update is available only when the installed code is below
        // versionCode, so 55 against 56 is true and 56 against 56 false.
        val info = AppUpdateChecker.parseVersionJson("""{"versionCode":56,"versionName":"1.1","apkUrl":" ","msiUrl":"https://x/s.msi"}""")!!
        assertEquals(AppUpdateInfo(56, "1.1", "v1.1", "https://portal.example/downloads/app-release.apk", "https://x/s.msi"), info)
        assertTrue(AppUpdateChecker.isUpdateAvailable(55, info))
        assertFalse(AppUpdateChecker.isUpdateAvailable(56, info))
        // A versionCode of 0, a missing versionName and text that is not JSON all yield null
        // rather than an exception.
        assertNull(AppUpdateChecker.parseVersionJson("""{"versionCode":0,"versionName":"1.1"}"""))
        assertNull(AppUpdateChecker.parseVersionJson("""{"versionCode":57}"""))
        assertNull(AppUpdateChecker.parseVersionJson("kein json"))
    }

    @Test fun slotIsFullWhenHelpersReachTheNeed() {
        // isFull compares the assigned members with requiredHelpers: one of two is still open, two
        // of two is full, and a need of 0 counts as full with no one assigned.
        assertFalse(EventSlotItem(1, "ev1", "Theke", requiredHelpers = 2, assignedMembers = listOf("Marta Nowak")).isFull())
        assertTrue(EventSlotItem(1, "ev1", "Theke", requiredHelpers = 2, assignedMembers = listOf("A", "B")).isFull())
        assertTrue(EventSlotItem(2, "ev1", "Aufbau", requiredHelpers = 0).isFull())
    }

    @Test fun hexColorsWithAndWithoutAlphaElseDefault() {
        // Six hex digits get an opaque alpha of FF, eight digits carry their own alpha first, and
        // null or unparsable text yields the given default, LorriZaRed when none is passed.
        assertEquals(Color(0xFF2563EB), parseHexColor("#2563EB"))
        assertEquals(Color(0x802563EB), parseHexColor("802563EB"))
        assertEquals(LorriZaRed, parseHexColor(null))
        assertEquals(Color.Black, parseHexColor("blau", Color.Black))
    }
}
