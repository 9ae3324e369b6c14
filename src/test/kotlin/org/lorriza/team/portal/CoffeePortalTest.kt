package org.lorriza.team.portal

import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.lorriza.team.TestPortal
import org.lorriza.team.data.BriefingCoffeeApiClient as Api

class CoffeePortalTest {
    init { TestPortal.start() }

    @After fun stop() = TestPortal.stop()

    private fun status(id: Int = 3, code: String = "MN") = runBlocking { Api.fetchCoffeeStatus(id, code).getOrThrow() }

    @Test fun checkinAndCheckoutAreRecordedAndAnErrorAsksForTheFaultDialog() = runBlocking {
        val fb = Api.submitCoffeeCheckin("error", mapOf("water" to true), null, 3, "MN").getOrThrow()
        assertTrue(fb.openFaultDialog)
        assertTrue(fb.warningDescaling)
        assertFalse(Api.submitCoffeeCheckout(true, emptyMap(), "sauber", 3, "MN").getOrThrow().openFaultDialog)
        assertTrue(Api.submitCoffeeCheckout(false, emptyMap(), null, 3, "MN").getOrThrow().openFaultDialog)
        assertEquals("Marta Nowak", status().config.lastCheckinBy)
    }

    @Test fun maintenanceAndDescalingRestartTheirIntervals() = runBlocking {
        Api.submitCoffeeMaintenance("weekly", mapOf("brew_group" to true), null, 3, "MN").getOrThrow()
        Api.submitCoffeeDescaling(true, true, true, "Saeco CA6700", null, 3, "MN").getOrThrow()
        val s = status()
        assertEquals(listOf("ok", "due", "ok"), listOf(s.weeklyInterval.status, s.monthlyInterval.status, s.descalingInterval.status))
        assertEquals(7, s.weeklyInterval.daysRemaining)
        assertEquals(90, s.descalingInterval.daysRemaining)
        assertEquals("Saeco CA6700", s.config.lastDescalingAgent)
        assertFalse(Api.submitCoffeeCheckin("ok", emptyMap(), null, 3, "MN").getOrThrow().warningDescaling)
    }

    @Test fun faultLocksTheMachineAndResolvingFreesIt() = runBlocking {
        assertFalse(Api.reportCoffeeFault("display_error", "E03", false, 3, "MN").getOrThrow().machineLocked)
        val fb = Api.reportCoffeeFault("water_leak", "Pfütze", null, 3, "MN").getOrThrow()
        assertTrue(fb.machineLocked)
        assertTrue(fb.instructionDe!!.startsWith("Stecker ziehen"))
        val locked = status()
        assertEquals("locked", locked.config.status)
        assertEquals("Störung: Wasser läuft aus", locked.config.lockReason)
        for (f in locked.openFaults) Api.resolveCoffeeFault(f.id, "Dichtung neu", f.symptomCode == "water_leak", 3, "MN").getOrThrow()
        val free = status()
        assertEquals("ready", free.config.status)
        assertTrue(free.openFaults.isEmpty())
    }

    @Test fun consumablesForAllSettingsAndLockForMaintenanceAdmins() = runBlocking {
        Api.updateCoffeeConsumable("milk_cleaner", "empty", 3, "MN").getOrThrow()
        assertEquals("Nur für Wartungs-Admins", Api.setCoffeeLock(true, "Reinigung", 3, "MN").exceptionOrNull()?.message)
        Api.setCoffeeLock(true, "Reinigung", 2, "JK").getOrThrow()
        Api.updateCoffeeConfig("internal_active", true, 2, "JK").getOrThrow()
        val s = status(2, "JK")
        assertTrue(s.isMaintenanceAdmin)
        assertEquals("Reinigung", s.config.lockReason)
        assertEquals("internal_active", s.config.milkSystemMode)
        assertEquals("empty", s.consumables.first { it.id == "milk_cleaner" }.status)
        assertTrue(Api.submitCoffeeDescaling(true, true, true, "Durgol", null, 3, "MN").isFailure)
    }
}
