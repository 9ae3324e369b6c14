// Stand-in for the team portal, a server that can't be had here: NOT the real portal. A small HTTP
// server on 127.0.0.1 (JDK com.sun.net.httpserver) that serves the endpoints the app's clients call
// (ApiClient, BriefingCoffeeApiClient, AppUpdateChecker) and answers from its in-memory PortalState.
package org.lorriza.team.stubs.portal

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import org.json.JSONObject

class PortalStub private constructor(private val server: HttpServer, val token: String, val state: PortalState) {
    val port: Int get() = server.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port/api"
    val updateUrl: String get() = "http://127.0.0.1:$port/downloads/version.json"

    fun stop() = server.stop(0)

    private fun handle(ex: HttpExchange) {
        val (code, answer) = try {
            200 to synchronized(state) { route(ex) }
        } catch (e: PortalError) {
            e.code to JSONObject().put("error", e.message)
        } catch (e: org.json.JSONException) {
            400 to JSONObject().put("error", "Ungültige Anfrage: ${e.message}")
        } catch (e: Exception) {
            500 to JSONObject().put("error", "Fehler im Portal-Stand-in: $e")
        }
        val bytes = answer.toString().toByteArray(Charsets.UTF_8)
        ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun route(ex: HttpExchange): JSONObject {
        val s = state
        val path = ex.requestURI.path.trimEnd('/')
        if (ex.requestMethod == "GET" && path == "/downloads/version.json") return JSONObject().put("versionCode", s.versionCode)
            .put("versionName", s.versionName).put("apkUrl", "http://127.0.0.1:$port/downloads/app-release.apk")
            .put("msiUrl", "http://127.0.0.1:$port/downloads/portal-setup.msi")
        if (!path.startsWith("/api/")) fail(404, "Unbekannter Pfad: $path")
        if (token.isNotEmpty() && ex.requestHeaders.getFirst("X-App-Token") != token) fail(401, "Ungültiges oder fehlendes App-Token")

        val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val body = if (text.isBlank()) JSONObject() else JSONObject(text)
        val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        // HttpURLConnection can't send PATCH; a POST with X-HTTP-Method-Override counts as that method.
        val method = ex.requestHeaders.getFirst("X-HTTP-Method-Override") ?: ex.requestMethod
        val request = "$method ${path.removePrefix("/api")}"
        var ids = emptyList<String>()
        fun on(pattern: String): Boolean {
            val a = request.split('/')
            val b = pattern.split('/')
            if (a.size != b.size || b.indices.any { b[it] != "*" && b[it] != a[it] }) return false
            ids = b.indices.filter { b[it] == "*" }.map { a[it] }
            return true
        }
        fun id(): Int = ids[0].toIntOrNull() ?: fail(404, "Unbekannte Id: ${ids[0]}")
        fun me(): Member? = member(ex, body)
        fun member(): Member = me() ?: fail(403, "Kein aktives Mitglied angegeben (X-Active-User-Id / X-Active-User-Code)")

        return when {
            on("GET /briefing/today") -> s.briefing(me())
            on("POST /briefing/checkin") -> s.checkIn(member(), body)
            on("PATCH /briefing/checkin/*") -> s.updateFlags(member(), id(), body)
            on("POST /briefing/checkout") -> s.checkOut(member(), body)
            on("POST /briefing/tasks/toggle") -> s.toggleTask(member(), body)
            on("POST /briefing/requests") -> s.createRequest(member(), body)
            on("POST /briefing/requests/*/respond") -> s.respond(member(), id(), body)
            on("POST /briefing/shopping") -> s.addShopping(member(), body)
            on("POST /briefing/shopping/*/toggle") -> { member(); s.toggleShopping(id()) }
            on("POST /bfd/timesheet/from-checkin") -> s.bfdSync(member(), body)

            on("GET /coffee/status") -> s.coffeeStatus(me())
            on("POST /coffee/checkin") -> s.coffeeCheckin(member(), body)
            on("POST /coffee/checkout") -> s.coffeeCheckout(member(), body)
            on("POST /coffee/maintenance") -> s.maintenance(member(), body)
            on("POST /coffee/descale") -> s.descale(member(), body)
            on("POST /coffee/faults") -> s.reportFault(member(), body)
            on("POST /coffee/faults/*/resolve") -> s.resolveFault(member(), id(), body)
            on("PUT /coffee/consumables/*") -> s.updateConsumable(member(), ids[0], body)
            on("PUT /coffee/config") -> s.updateConfig(member(), body)
            on("POST /coffee/lock") -> s.setLock(member(), body)

            on("GET /wellbeing/me") -> JSONObject().put("profile", s.profile(member()))
            on("PUT /wellbeing/me") -> s.saveProfile(member(), body)
            on("GET /wellbeing/team") -> s.team(member())

            on("GET /roster/today") -> JSONObject().put("shifts", arr(s.shifts.filter { it.date == s.today }.map { it.json() }))
                .put("events", arr(s.events.filter { it.date == s.today }.map { it.json() }))
            on("GET /shifts/today") -> JSONObject().put("shifts", arr(s.shifts.filter { it.date == s.today }.map { it.json() }))
            on("POST /events/slots/*/assign") -> s.assignSlot(id(), body)
            on("GET /members") -> JSONObject().put("members", arr(s.members.map { it.json() }))
            on("GET /articles") -> JSONObject().put("articles", arr(s.articles.values.toList()))
            on("POST /articles") -> s.saveArticle(body)
            on("POST /articles/*/barcode") -> s.linkBarcode(ids[0], body)

            on("GET /cash/float/latest") -> JSONObject().put("opening_float_cents", s.latestFloat())
            on("POST /cash/sessions") -> s.startSession(body)
            on("GET /cash/sessions/active") -> JSONObject().put("session", s.openSession()?.json())
            on("GET /cash/sessions/*") -> s.sessionDetail(id().toLong())
            on("POST /cash/sessions/*/transactions") -> s.addTransaction(id().toLong(), body)
            on("POST /cash/sessions/*/transfer") -> s.transfer(id().toLong(), body)
            on("POST /cash/sessions/*/close") -> s.closeSession(id().toLong(), body)

            on("POST /inventory/detailed") -> s.storeInventory("detailed", body)
            on("POST /inventory/sync") -> s.storeInventory("sync", body)
            on("POST /inventory") -> s.storeInventory("plain", body)
            on("GET /inventory/latest") -> s.inventories.lastOrNull() ?: fail(404, "Noch keine Inventur")

            on("GET /library/books") -> s.searchBooks(query["q"].orEmpty())
            on("POST /library/borrow") -> s.borrow(body)
            on("POST /library/return") -> s.giveBack(body)
            on("GET /club/verify") -> s.verifyClub(query["token"])
            on("POST /club/redeem-coffee") -> s.redeemCoffee(body)
            else -> fail(404, "Unbekannter Endpunkt: $request")
        }
    }

    /** The active member from X-Active-User-Id / X-Active-User-Code (else from the body); 404 when they name nobody. */
    private fun member(ex: HttpExchange, body: JSONObject): Member? {
        val id = ex.requestHeaders.getFirst("X-Active-User-Id") ?: body.str("member_id")
        val code = ex.requestHeaders.getFirst("X-Active-User-Code") ?: body.str("member_short_code")
        if (id == null && code == null) return null
        val m = state.members.find { if (id != null) it.id.toString() == id else it.shortCode.equals(code, ignoreCase = true) }
            ?: fail(404, "Unbekanntes Mitglied: ${id ?: code}")
        if (code != null && !m.shortCode.equals(code, ignoreCase = true)) fail(403, "Kürzel $code passt nicht zu Mitglied ${m.id}")
        return m
    }

    companion object {
        const val DEFAULT_TOKEN = "team-test-token"

        /** Starts the stand-in on 127.0.0.1; port 0 takes a free port. */
        fun start(port: Int = 0, token: String = DEFAULT_TOKEN): PortalStub {
            val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
            val stub = PortalStub(server, token, PortalState())
            server.createContext("/") { stub.handle(it) }
            server.start()
            return stub
        }

        /** Runs the stand-in on its own: port from the first argument (else 8787), token from TEAM_API_KEY (else the default). */
        @JvmStatic
        fun main(args: Array<String>) {
            val stub = start(args.firstOrNull()?.toInt() ?: 8787, System.getenv("TEAM_API_KEY") ?: DEFAULT_TOKEN)
            println("Portal-Stand-in läuft: ${stub.baseUrl} (Token ${stub.token}, Update: ${stub.updateUrl})")
            Thread.currentThread().join()
        }
    }
}
