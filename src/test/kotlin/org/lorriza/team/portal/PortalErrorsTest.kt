/*
 * Checks how the API clients and the update checker react to answers the portal stub never gives,
 * by pointing AppConfig at a tiny JDK HttpServer that returns one fixed status and body. Empty
 * bodies must give defaults where no field is needed and failures where one is. Error bodies that
 * are not JSON must surface as the exception message.
 */
package org.lorriza.team.portal

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.lorriza.team.TestPortal
import org.lorriza.team.data.ApiClient
import org.lorriza.team.data.AppConfig
import org.lorriza.team.data.AppUpdateChecker
import org.lorriza.team.data.BriefingCoffeeApiClient as Api

class PortalErrorsTest {
    init { TestPortal.start() }

    private var fake: HttpServer? = null

    @After fun stop() { TestPortal.stop(); fake?.stop(0) }

    /** A server that gives every request the same answer, for what the portal never sends. */
    private fun answerAlways(code: Int, body: String) {
        fake = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                val bytes = body.toByteArray()
                // A length of -1 tells HttpServer that no body follows, which is how the empty
                // answer is sent; port 0 above lets the OS pick a free port.
                ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
                ex.responseBody.use { it.write(bytes) }
            }
            start()
        }
        AppConfig.baseUrl = "http://127.0.0.1:${fake!!.address.port}/api"
        AppConfig.updateMetadataUrl = AppConfig.baseUrl + "/version.json"
    }

    @Test fun anEmptyAnswerGivesDefaultsOrAFailureWhereAFieldIsNeeded() = runBlocking {
        answerAlways(200, "")
        assertFalse(Api.toggleTask(1, 1, "AB").getOrThrow())
        assertTrue(Api.fetchTodayBriefing(1, "AB").getOrThrow().tasks.isEmpty())
        // Check-in must fail on an empty body, while toggleTask, the briefing and the member list
        // fall back to false or empty.
        assertTrue(runCatching { Api.checkIn(1, "AB", "Anna Berg", "10-14", false, false).getOrThrow() }.isFailure)
        assertTrue(ApiClient.fetchMembers().getOrThrow().isEmpty())
        assertTrue(ApiClient.fetchLatestFloat().isFailure)
        assertNull(AppUpdateChecker.checkForPortalUpdate(55))
    }

    @Test fun aJsonNullTimeInTheBfdEntryIsNoTime() = runBlocking {
        answerAlways(200, """{"entry":{"date":"2026-05-04","start_time":"10:00","end_time":null}}""")
        val entry = Api.syncCheckinToBfdTimesheet(7, 1, "AB").getOrThrow()
        assertEquals("10:00", entry.startTime)
        assertNull(entry.endTime)
    }

    @Test fun anErrorWithoutJsonKeepsItsTextOrCode() = runBlocking {
        answerAlways(502, "Bad Gateway")
        // The coffee client keeps the raw body as the message, while ApiClient reports only the
        // status code.
        assertEquals("Bad Gateway", Api.fetchCoffeeStatus(1, "AB").exceptionOrNull()?.message)
        assertEquals("HTTP 502", ApiClient.fetchMembers().exceptionOrNull()?.message)
        assertNull(AppUpdateChecker.checkForPortalUpdate(55))
    }
}
