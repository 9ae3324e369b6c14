package org.lorriza.team.portal

import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.lorriza.team.TestPortal
import org.lorriza.team.data.BriefingCoffeeApiClient as Api

class BriefingPortalTest {
    private val stub = TestPortal.start()

    @After fun stop() = TestPortal.stop()

    @Test fun checkInShowsOnSiteAndCheckOutHandsOverToBfdTimesheet() = runBlocking {
        val c = Api.checkIn(1, "AB", "Anna Berg", "10-14", true, false).getOrThrow()
        var b = Api.fetchTodayBriefing(1, "AB").getOrThrow()
        assertEquals(listOf("Anna Berg"), b.activeOnSite.map { it.memberName })
        assertEquals(c.id, b.myActiveCheckin?.id)
        assertEquals("10-14", b.inferredSlot)
        assertTrue(b.inferredFirstShift)
        assertTrue(Api.checkIn(1, "AB", "Anna Berg", "10-14", true, false).isFailure)

        stub.state.checkins[0].checkedInAt = stub.state.checkins[0].checkedInAt.minusHours(7)
        Api.checkOut(c.id, 1, "AB", "Milch ist leer", null, true).getOrThrow()
        b = Api.fetchTodayBriefing(1, "AB").getOrThrow()
        assertTrue(b.activeOnSite.isEmpty())
        assertNull(b.myActiveCheckin)
        assertEquals(c.id, b.myLastCheckinToday?.id)
        assertEquals("Milch ist leer", b.recentHandovers.single().handoverNotes)

        val entry = Api.syncCheckinToBfdTimesheet(c.id, 1, "AB").getOrThrow()
        assertEquals(30, entry.appliedBreakMinutes)
        assertEquals(390, entry.istMinutes)
        assertEquals(240, entry.sollMinutes)
    }

    @Test fun theShiftFlagsOfACheckInCanBeChangedLater() = runBlocking {
        val c = Api.checkIn(1, "AB", "Anna Berg", "10-14", true, false).getOrThrow()
        assertTrue(Api.updateCheckinFlags(c.id, null, true, 1, "AB").getOrThrow().isLastShift)
        assertTrue(Api.fetchTodayBriefing(1, "AB").getOrThrow().myActiveCheckin!!.isLastShift)
    }

    @Test fun tasksRequestsAndShoppingChangeTheBriefing() = runBlocking {
        assertTrue(Api.toggleTask(2, 3, "MN").getOrThrow())
        Api.respondToRequest(1, "answered", "Im Büro", 3, "MN").getOrThrow()
        Api.createBriefingRequest("info", "high", " Neue Filter ", "", memberId = 3, memberCode = "MN").getOrThrow()
        Api.addShoppingItem("Zucker", "lebensmittel", 3, "MN").getOrThrow()
        var b = Api.fetchTodayBriefing(3, "MN").getOrThrow()
        assertEquals("MN", b.tasks.first { it.id == 2 }.completedByCode)
        assertEquals("Marta Nowak", b.requests.first { it.id == 1 }.answeredByName)
        assertEquals("Neue Filter", b.requests.last().title)
        Api.toggleShoppingItem(b.shoppingList.last().id, 3, "MN").getOrThrow()

        assertFalse(Api.toggleTask(2, 3, "MN").getOrThrow())
        Api.respondToRequest(1, "done", "", 3, "MN").getOrThrow()
        b = Api.fetchTodayBriefing(3, "MN").getOrThrow()
        assertFalse(b.tasks.first { it.id == 2 }.completed)
        assertEquals(listOf("Neue Filter"), b.requests.map { it.title })
        assertEquals(listOf("open", "done"), b.shoppingList.map { it.status })
    }

    @Test fun wellbeingProfileIsKeptAndTeamListIsForTheBoardOnly() = runBlocking {
        Api.saveMyWellbeing("custom_hours", "Mo 9–12", "signal", "Nicht nach 20 Uhr", mapOf("pause" to true), 1, "AB").getOrThrow()
        val mine = Api.fetchMyWellbeing(1, "AB").getOrThrow()
        assertEquals("Mo 9–12", mine.customHoursText)
        assertEquals(mapOf("pause" to true), mine.checklistProgress)
        assertEquals("Nicht nach 20 Uhr", Api.fetchTeamWellbeing(2, "JK").getOrThrow().first { it.memberId == 1 }.boundaryNote)
        assertEquals("Teamübersicht nur für Verwaltung und Vorstand", Api.fetchTeamWellbeing(1, "AB").exceptionOrNull()?.message)
    }
}
