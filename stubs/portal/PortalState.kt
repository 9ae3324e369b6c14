// Stand-in for the team portal, a server that can't be had here: NOT the real portal. It keeps the
// seed data below (members, articles, books, shifts, one event, …) in memory and computes every answer from that state.
package org.lorriza.team.stubs.portal

import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import org.json.JSONArray
import org.json.JSONObject

/** An answer other than 2xx; the stub sends it as {"error": message}. */
class PortalError(val code: Int, message: String) : Exception(message)

internal fun fail(code: Int, message: String): Nothing = throw PortalError(code, message)

internal val ZONE: ZoneId = ZoneId.of("Europe/Berlin")
private val STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")
internal fun now(): LocalDateTime = LocalDateTime.now(ZONE).withNano(0)
internal fun stamp(t: LocalDateTime?): String? = t?.format(STAMP)
internal fun minutes(start: String, end: String) = Duration.between(LocalTime.parse(start), LocalTime.parse(end)).toMinutes().toInt()
internal fun arr(items: List<JSONObject>) = JSONArray().apply { items.forEach { put(it) } }
internal fun JSONObject.str(key: String): String? = if (isNull(key)) null else optString(key).ifBlank { null }
private fun flag(b: Boolean) = if (b) 1 else 0

/** The portal's break rule for BFD timesheets: over 6 h gross 30 min, over 9 h 45 min. */
fun breakMinutes(grossMinutes: Int) = when {
    grossMinutes > 540 -> 45
    grossMinutes > 360 -> 30
    else -> 0
}

private val ADMIN_SPHERES = setOf("verwaltung", "vorstand", "admin", "technik")
private const val LOCATION = "Beispielweg (Nordbezirk)"

data class Member(val id: Int, val name: String, val shortCode: String, val email: String, val color: String, val sphere: String, val canMaintainCoffee: Boolean = false) {
    val canManageBriefing get() = sphere in ADMIN_SPHERES
    val maintenanceAdmin get() = canMaintainCoffee || canManageBriefing
    fun json(): JSONObject = JSONObject().put("id", id).put("name", name).put("short_code", shortCode).put("email", email)
        .put("color", color).put("sphere", sphere).put("can_maintain_coffee", canMaintainCoffee)
}

class Shift(val id: Int, val date: LocalDate, val start: String, val end: String, val memberName: String, val memberColor: String?,
            val eventId: String? = null, val eventTitle: String? = null, val slotId: Int? = null, val slotRole: String? = null, val notes: String? = null) {
    val timeSlot get() = "${start.take(2).toInt()}-${end.take(2).toInt()}"
    fun json(): JSONObject = JSONObject().put("id", id).put("date", date.toString()).put("time_slot", timeSlot).put("start_time", start)
        .put("end_time", end).put("hours", minutes(start, end) / 60.0).put("member_name", memberName).put("member_color", memberColor)
        .put("location", LOCATION).put("event_id", eventId).put("event_title", eventTitle).put("slot_id", slotId)
        .put("slot_role", slotRole).put("notes", notes)
}

class EventSlot(val id: Int, val eventId: String, val roleName: String, val start: String, val end: String, val requiredHelpers: Int,
                val assigned: MutableList<String> = mutableListOf(), val notes: String? = null) {
    fun json(): JSONObject = JSONObject().put("id", id).put("event_id", eventId).put("role_name", roleName).put("start_time", start)
        .put("end_time", end).put("required_helpers", requiredHelpers).put("notes", notes).put("assigned_members", JSONArray(assigned))
}

class Event(val id: String, val summary: String, val date: LocalDate, val start: String, val end: String, val slots: List<EventSlot>) {
    fun json(): JSONObject = JSONObject().put("id", id).put("summary", summary).put("location", LOCATION)
        .put("start_time", "${date}T$start:00").put("end_time", "${date}T$end:00").put("date", date.toString())
        .put("time_slot", "${start.take(2).toInt()}-${end.take(2).toInt()}").put("source", "gcal").put("slots", arr(slots.map { it.json() }))
}

class Checkin(val id: Int, val member: Member, val date: LocalDate, val timeSlot: String, var isFirstShift: Boolean, var isLastShift: Boolean,
              var checkedInAt: LocalDateTime, var checkedOutAt: LocalDateTime? = null, var handoverNotes: String? = null,
              var openIssues: String? = null, var wellbeingAcknowledged: Boolean = false, var timesheetSynced: Boolean = false) {
    fun json(): JSONObject = JSONObject().put("id", id).put("member_id", member.id).put("member_name", member.name)
        .put("member_short_code", member.shortCode).put("date", date.toString()).put("time_slot", timeSlot)
        .put("is_first_shift", flag(isFirstShift)).put("is_last_shift", flag(isLastShift)).put("checked_in_at", stamp(checkedInAt))
        .put("checked_out_at", stamp(checkedOutAt)).put("status", if (checkedOutAt == null) "active" else "completed")
        .put("handover_notes", handoverNotes).put("open_issues", openIssues).put("wellbeing_acknowledged", flag(wellbeingAcknowledged))
        .put("timesheet_synced", flag(timesheetSynced))
}

class Task(val id: Int, val titleDe: String, val titlePl: String?, val category: String, var doneBy: String? = null, var doneAt: LocalDateTime? = null)

class Request(val id: Int, val kind: String, val priority: String, val title: String, val details: String?, val targetType: String,
              val createdBy: Member, var status: String = "open", var answerText: String? = null, var answeredBy: String? = null) {
    fun json(): JSONObject = JSONObject().put("id", id).put("kind", kind).put("priority", priority).put("title", title)
        .put("details", details).put("target_type", targetType).put("status", status).put("created_by_name", createdBy.name)
        .put("created_by_sphere", createdBy.sphere).put("answer_text", answerText).put("answered_by_name", answeredBy)
}

class ShoppingEntry(val id: Int, val itemName: String, val category: String, val addedBy: String, var status: String = "open") {
    fun json(): JSONObject = JSONObject().put("id", id).put("item_name", itemName).put("category", category)
        .put("status", status).put("added_by_name", addedBy)
}

class RedFlag(val code: String, val titleDe: String, val titlePl: String, val severity: String, val autoLock: Boolean, val instructionDe: String, val instructionPl: String) {
    fun json(): JSONObject = JSONObject().put("title_de", titleDe).put("title_pl", titlePl).put("severity", severity)
        .put("auto_lock_recommended", autoLock).put("instruction_de", instructionDe).put("instruction_pl", instructionPl)
}

class Fault(val id: Int, val symptomCode: String, val severity: String, val title: String, val description: String?, val reportedBy: String,
            val createdAt: LocalDateTime, var status: String = "open", var resolutionNotes: String? = null) {
    fun json(): JSONObject = JSONObject().put("id", id).put("symptom_code", symptomCode).put("severity", severity).put("title", title)
        .put("description", description).put("status", status).put("reported_by_name", reportedBy).put("created_at", stamp(createdAt))
}

class Consumable(val id: String, val nameDe: String, val namePl: String, var status: String, val articleRef: String? = null,
                 val requiresMilkSystem: Boolean = false, var updatedBy: String? = null) {
    fun json(): JSONObject = JSONObject().put("id", id).put("name_de", nameDe).put("name_pl", namePl).put("article_ref", articleRef)
        .put("status", status).put("requires_milk_system", flag(requiresMilkSystem)).put("is_spare_part", 0).put("updated_by", updatedBy)
}

class Machine(var status: String = "ready", var lockReason: String? = null, var lockedBy: String? = null,
              var milkSystemMode: String = "external_locked", var descalingAdminOnly: Boolean = false,
              var lastCheckinAt: LocalDateTime? = null, var lastCheckinBy: String? = null,
              var lastCheckoutAt: LocalDateTime? = null, var lastCheckoutBy: String? = null,
              var lastWeeklyAt: LocalDateTime? = null, var lastMonthlyAt: LocalDateTime? = null,
              var lastDescalingAt: LocalDateTime? = null, var lastDescalingAgent: String? = null)

class Book(val isbn: String, val title: String, val author: String, var lentTo: String? = null) {
    fun json(): JSONObject = JSONObject().put("isbn", isbn).put("title", title).put("author", author).put("available", lentTo == null)
}

class ClubMember(val token: String, val id: Int, val memberNumber: String, val name: String, val tier: String, val validUntil: String,
                 var coffeeQuota: Int, val eventDiscountPct: Int)

class Transaction(val id: Long, val type: String, val amountCents: Int, val purpose: String, val donorName: String?, val itemsJson: String?,
                  val receiptPhotoUrl: String?, val createdAt: LocalDateTime) {
    fun json(): JSONObject = JSONObject().put("id", id).put("type", type).put("amount_cents", amountCents).put("purpose", purpose)
        .put("donor_name", donorName).put("items_json", itemsJson).put("receipt_photo_url", receiptPhotoUrl).put("created_at", stamp(createdAt))
}

class CashSession(val id: Long, var volunteerName: String, val date: String, val startTime: String, val openingFloatCents: Int, val shiftId: Int?,
                  val transactions: MutableList<Transaction> = mutableListOf(), val transfers: MutableList<JSONObject> = mutableListOf(),
                  var close: JSONObject? = null) {
    val totals: Map<String, Int> get() = TX_TYPES.associateWith { t -> transactions.filter { it.type == t }.sumOf { it.amountCents } }
    fun json(): JSONObject = JSONObject().put("id", id).put("volunteer_name", volunteerName).put("date", date).put("start_time", startTime)
        .put("opening_float_cents", openingFloatCents).put("shift_id", shiftId)
}

internal val TX_TYPES = listOf("SALE", "DONATION", "LIBRARY_FEE", "PAYOUT")

/** All that the stand-in knows, seeded with the data below. Public so tests can read and set it. */
class PortalState {
    val today: LocalDate get() = LocalDate.now(ZONE)
    private var lastId = 100
    fun nextId() = ++lastId

    val members = mutableListOf(
        Member(1, "Anna Berg", "AB", "anna@example.org", "#2563EB", "bfd"),
        Member(2, "Jonas Keller", "JK", "jonas@example.org", "#16A34A", "vorstand", canMaintainCoffee = true),
        Member(3, "Marta Nowak", "MN", "marta@example.org", "#D97706", "ehrenamt"),
    )
    val articles = linkedMapOf(
        "a1" to article("a1", "Kaffee", 250, 40, "4000000000011", "KAFFEE"),
        "a2" to article("a2", "Apfelschorle", 200, 90, "4000000000028", "GETRAENKE"),
        "a3" to article("a3", "Keks", 150, 50, null, "SNACKS"),
        "a4" to article("a4", "Tee", 200, 30, "4000000000035", "KAFFEE"),
    )
    val books = mutableListOf(
        Book("9783161484100", "Der kleine Prinz", "Antoine de Saint-Exupéry"),
        Book("9783499225241", "Momo", "Michael Ende"),
        Book("9788324040509", "Lalka", "Bolesław Prus"),
    )
    val loans = mutableListOf<JSONObject>()
    val shifts = mutableListOf(
        Shift(1, today, "10:00", "14:00", "Anna Berg", "#2563EB"),
        Shift(2, today, "14:00", "18:00", "Marta Nowak", "#D97706"),
    )
    val events = mutableListOf(
        Event("ev1", "Sprachcafé-Abend", today, "18:00", "21:00", listOf(
            EventSlot(1, "ev1", "Theke", "18:00", "21:00", 2, mutableListOf("Marta Nowak")),
            EventSlot(2, "ev1", "Aufbau", "17:30", "18:00", 1),
        )),
    )
    val checkins = mutableListOf<Checkin>()
    val tasks = mutableListOf(
        Task(1, "Kaffeemaschine einschalten", "Włącz ekspres", "cafe"),
        Task(2, "Kasse zählen", null, "kasse"),
        Task(3, "Müll rausbringen", null, "reinigung"),
    )
    val requests = mutableListOf(Request(1, "question", "normal", "Wer hat den Schlüssel?", null, "next_shift", members[1]))
    val shopping = mutableListOf(ShoppingEntry(1, "Milch", "lebensmittel", "Team"))
    val lockPeriods = mutableListOf(JSONObject().put("date", today.toString()).put("title", "Gartensaal gesperrt").put("reason_type", "maintenance"))
    val emergencyContacts = mutableListOf(JSONObject().put("role_de", "Hausmeister").put("role_pl", "Dozorca").put("phone", "030 1234567").put("note", ""))
    val timesheet = mutableListOf<JSONObject>()

    val machine = Machine()
    val consumables = mutableListOf(
        Consumable("beans", "Kaffeebohnen", "Ziarna kawy", "ok"),
        Consumable("milk_cleaner", "Milchsystemreiniger", "Środek do czyszczenia mleka", "low", requiresMilkSystem = true),
        Consumable("descaler", "Entkalker CA6700", "Odkamieniacz CA6700", "ok", articleRef = "CA6700"),
    )
    val redFlags = listOf(
        RedFlag("display_error", "Fehlermeldung im Display", "Błąd na wyświetlaczu", "medium", false,
            "Fehlercode notieren, Maschine aus- und einschalten.", "Zanotuj kod błędu, wyłącz i włącz ekspres."),
        RedFlag("pump_dull_trickle", "Pumpe brummt, nur Tröpfeln", "Pompa buczy, tylko kapie", "high", true,
            "Maschine ausschalten, Wassertank prüfen, nicht weiter benutzen.", "Wyłącz ekspres, sprawdź zbiornik, nie używaj dalej."),
        RedFlag("water_leak", "Wasser läuft aus", "Wyciek wody", "critical", true,
            "Stecker ziehen, Wasser aufwischen, Maschine nicht benutzen.", "Wyciągnij wtyczkę, wytrzyj wodę, nie używaj ekspresu."),
        RedFlag("burning_smell", "Brandgeruch", "Zapach spalenizny", "critical", true,
            "Sofort Stecker ziehen und Raum lüften.", "Natychmiast wyciągnij wtyczkę i przewietrz."),
    )
    val faults = mutableListOf<Fault>()
    val coffeeLog = mutableListOf<JSONObject>()
    val wellbeing = mutableMapOf<Int, JSONObject>()

    val cashSessions = mutableListOf<CashSession>()
    var seedFloatCents = 5000
    val inventories = mutableListOf<JSONObject>()
    val club = mutableListOf(
        ClubMember("CLUB-QR-4711", 42, "M-0042", "Erika Muster", "Gold", "2027-12-31", 3, 10),
        ClubMember("CLUB-QR-0815", 43, "M-0043", "Paul Alt", "Basis", "2025-06-30", 2, 0),
    )
    val redemptions = mutableListOf<JSONObject>()
    var versionCode = 56
    var versionName = "1.1"

    private fun article(id: String, name: String, price: Int, cost: Int, barcode: String?, category: String): JSONObject =
        JSONObject().put("id", id).put("name", name).put("price_cents", price).put("cost_cents", cost).put("barcode", barcode).put("category", category)

    // ── Briefing ─────────────────────────────────────────────
    fun activeCheckin(m: Member) = checkins.lastOrNull { it.member.id == m.id && it.checkedOutAt == null }
    private fun checkin(id: Int) = checkins.find { it.id == id } ?: fail(404, "Check-in $id nicht gefunden")
    private fun ownCheckin(m: Member, id: Int) = checkin(id).also { if (it.member.id != m.id) fail(403, "Check-in gehört ${it.member.name}") }

    /** The member's shift now or next among today's shifts, with first/last of the day. */
    fun inferredShift(m: Member?): JSONObject {
        val day = shifts.filter { it.date == today }
        val mine = day.filter { it.memberName == m?.name }.sortedBy { it.start }
        val s = mine.firstOrNull { it.end > now().toLocalTime().toString() } ?: mine.lastOrNull() ?: return JSONObject()
        return JSONObject().put("time_slot", s.timeSlot).put("is_first_shift", s.start == day.minOf { it.start })
            .put("is_last_shift", s.end == day.maxOf { it.end })
    }

    fun briefing(m: Member?): JSONObject {
        val todays = checkins.filter { it.date == today }
        val mine = todays.filter { it.member.id == m?.id }
        return JSONObject().put("date", today.toString()).put("berlin_time", now().toLocalTime().toString().take(5))
            .put("season", if (today.monthValue in 4..9) "summer" else "winter")
            .put("active_on_site", arr(todays.filter { it.checkedOutAt == null }.map { it.json() }))
            .put("my_active_checkin", mine.lastOrNull { it.checkedOutAt == null }?.json())
            .put("my_last_checkin_today", mine.filter { it.checkedOutAt != null }.maxByOrNull { it.checkedOutAt!! }?.json())
            .put("inferred_shift", inferredShift(m))
            .put("tasks", arr(tasks.map { t ->
                val done = t.doneAt?.toLocalDate() == today
                JSONObject().put("id", t.id).put("title_de", t.titleDe).put("title_pl", t.titlePl).put("category", t.category)
                    .put("trigger_type", "always").put("season", "all").put("completed", done)
                    .put("completion", if (done) JSONObject().put("completed_by_code", t.doneBy).put("completed_at", stamp(t.doneAt)) else null)
            }))
            .put("requests", arr(requests.filter { it.status != "done" }.map { it.json() }))
            .put("recent_handovers", arr(checkins.filter { it.checkedOutAt != null && (it.handoverNotes != null || it.openIssues != null) }
                .sortedByDescending { it.checkedOutAt }.take(5).map { it.json() }))
            .put("shopping_list", arr(shopping.map { it.json() }))
            .put("live_signals", JSONObject().put("events", arr(events.filter { it.date == today }.map {
                JSONObject().put("id", it.id).put("summary", it.summary).put("start_time", "${it.date}T${it.start}:00")
            })).put("lock_periods", arr(lockPeriods.filter { it.getString("date") == today.toString() })))
            .put("emergency_contacts", arr(emergencyContacts))
    }

    fun checkIn(m: Member, body: JSONObject): JSONObject {
        activeCheckin(m)?.let { fail(409, "${m.name} ist schon eingecheckt (Check-in ${it.id})") }
        val slot = body.str("time_slot") ?: fail(400, "time_slot fehlt")
        val c = Checkin(nextId(), m, today, slot, body.optBoolean("is_first_shift"), body.optBoolean("is_last_shift"), now())
        checkins += c
        return JSONObject().put("success", true).put("checkin", c.json())
    }

    fun updateFlags(m: Member, id: Int, body: JSONObject): JSONObject {
        val c = ownCheckin(m, id)
        if (body.has("is_first_shift")) c.isFirstShift = body.getBoolean("is_first_shift")
        if (body.has("is_last_shift")) c.isLastShift = body.getBoolean("is_last_shift")
        return JSONObject().put("success", true).put("checkin", c.json())
    }

    fun checkOut(m: Member, body: JSONObject): JSONObject {
        val c = ownCheckin(m, body.optInt("checkin_id"))
        if (c.checkedOutAt != null) fail(409, "Check-in ${c.id} ist schon beendet")
        c.checkedOutAt = now()
        c.handoverNotes = body.str("handover_notes")
        c.openIssues = body.str("open_issues")
        c.wellbeingAcknowledged = body.optBoolean("wellbeing_acknowledged")
        return JSONObject().put("success", true).put("checkin", c.json())
            .put("wellbeing_message", "Danke, ${m.name.substringBefore(' ')}! Schönen Feierabend.")
    }

    fun bfdSync(m: Member, body: JSONObject): JSONObject {
        if (m.sphere != "bfd") fail(403, "Nur für BFD-Mitglieder")
        val c = ownCheckin(m, body.optInt("checkin_id"))
        val out = c.checkedOutAt ?: fail(409, "Check-in ${c.id} ist noch nicht beendet")
        val gross = Duration.between(c.checkedInAt, out).toMinutes().toInt()
        val pause = breakMinutes(gross)
        val planned = shifts.find { it.date == c.date && it.memberName == m.name && it.timeSlot == c.timeSlot }
            ?.let { minutes(it.start, it.end) }
        val entry = JSONObject().put("checkin_id", c.id).put("member_id", m.id).put("date", c.date.toString())
            .put("start_time", c.checkedInAt.toLocalTime().toString().take(5)).put("end_time", out.toLocalTime().toString().take(5))
            .put("break_minutes", pause).put("ist_minutes", gross - pause).put("soll_minutes", planned?.let { it - breakMinutes(it) } ?: 0)
        timesheet.removeAll { it.getInt("checkin_id") == c.id }
        timesheet += entry
        c.timesheetSynced = true
        return JSONObject().put("success", true).put("entry", entry).put("applied_break_minutes", pause)
    }

    fun toggleTask(m: Member, body: JSONObject): JSONObject {
        val t = tasks.find { it.id == body.optInt("template_id") } ?: fail(404, "Aufgabe nicht gefunden")
        val done = t.doneAt?.toLocalDate() != today
        t.doneAt = if (done) now() else null
        t.doneBy = if (done) m.shortCode else null
        return JSONObject().put("success", true).put("completed", done)
    }

    fun createRequest(m: Member, body: JSONObject): JSONObject {
        val title = body.str("title") ?: fail(400, "Titel fehlt")
        val r = Request(nextId(), body.str("kind") ?: "task", body.str("priority") ?: "normal", title, body.str("details"),
            body.str("target_type") ?: "next_shift", m)
        requests += r
        return JSONObject().put("success", true).put("id", r.id)
    }

    fun respond(m: Member, id: Int, body: JSONObject): JSONObject {
        val r = requests.find { it.id == id } ?: fail(404, "Anfrage $id nicht gefunden")
        val status = body.str("status")
        if (status !in setOf("answered", "done")) fail(400, "Unbekannter Status: $status")
        r.status = status!!
        body.str("answer_text")?.let { r.answerText = it; r.answeredBy = m.name }
        return JSONObject().put("success", true).put("request", r.json())
    }

    fun addShopping(m: Member, body: JSONObject): JSONObject {
        val name = body.str("item_name") ?: fail(400, "Artikelname fehlt")
        val s = ShoppingEntry(nextId(), name, body.str("category") ?: "sonstiges", m.name)
        shopping += s
        return JSONObject().put("success", true).put("id", s.id)
    }

    fun toggleShopping(id: Int): JSONObject {
        val s = shopping.find { it.id == id } ?: fail(404, "Einkaufsposten $id nicht gefunden")
        s.status = if (s.status == "open") "done" else "open"
        return JSONObject().put("success", true).put("status", s.status)
    }

    // ── Saeco coffee machine ─────────────────────────────────
    private fun interval(days: Int, last: LocalDateTime?): JSONObject {
        val o = JSONObject().put("interval_days", days)
        if (last == null) return o.put("days_remaining", 0).put("status", "due")
        val elapsed = ChronoUnit.DAYS.between(last.toLocalDate(), today).toInt()
        val remaining = days - elapsed
        return o.put("days_elapsed", elapsed).put("days_remaining", remaining)
            .put("status", if (remaining > 0) "ok" else if (remaining == 0) "due" else "overdue")
            .put("due_date", last.toLocalDate().plusDays(days.toLong()).toString())
    }

    fun coffeeStatus(m: Member?): JSONObject {
        val mc = machine
        val effective = if (mc.status == "ready" && faults.any { it.status == "open" }) "fault" else mc.status
        val config = JSONObject().put("machine_model", "Saeco SM6580/00 GranAroma").put("uses_aquaclean", 1).put("status", mc.status)
            .put("effective_status", effective).put("lock_reason", mc.lockReason).put("locked_by", mc.lockedBy)
            .put("milk_system_mode", mc.milkSystemMode).put("descaling_admin_only", flag(mc.descalingAdminOnly))
            .put("last_checkin_at", stamp(mc.lastCheckinAt)).put("last_checkin_by", mc.lastCheckinBy)
            .put("last_checkout_at", stamp(mc.lastCheckoutAt)).put("last_checkout_by", mc.lastCheckoutBy)
            .put("last_weekly_at", stamp(mc.lastWeeklyAt)).put("last_monthly_at", stamp(mc.lastMonthlyAt))
            .put("last_descaling_at", stamp(mc.lastDescalingAt)).put("last_descaling_agent", mc.lastDescalingAgent)
        val flags = JSONObject()
        redFlags.forEach { flags.put(it.code, it.json()) }
        return JSONObject().put("is_maintenance_admin", m?.maintenanceAdmin == true).put("config", config)
            .put("intervals", JSONObject().put("weekly", interval(7, mc.lastWeeklyAt)).put("monthly", interval(30, mc.lastMonthlyAt))
                .put("descaling", interval(90, mc.lastDescalingAt)))
            .put("open_faults", arr(faults.filter { it.status == "open" }.map { it.json() }))
            .put("consumables", arr(consumables.map { it.json() }))
            .put("red_flag_symptoms", flags)
    }

    private fun log(kind: String, m: Member, body: JSONObject) { coffeeLog += JSONObject(body.toString()).put("kind", kind).put("member_id", m.id).put("at", stamp(now())) }

    fun coffeeCheckin(m: Member, body: JSONObject): JSONObject {
        val display = body.str("display_status") ?: fail(400, "display_status fehlt")
        log("checkin", m, body)
        machine.lastCheckinAt = now(); machine.lastCheckinBy = m.name
        return JSONObject().put("success", true).put("open_fault_dialog", display == "error")
            .put("warning_descaling", coffeeStatus(m).getJSONObject("intervals").getJSONObject("descaling").getString("status") != "ok")
    }

    fun coffeeCheckout(m: Member, body: JSONObject): JSONObject {
        if (!body.has("health_ok")) fail(400, "health_ok fehlt")
        log("checkout", m, body)
        machine.lastCheckoutAt = now(); machine.lastCheckoutBy = m.name
        return JSONObject().put("success", true).put("open_fault_dialog", !body.getBoolean("health_ok"))
    }

    fun maintenance(m: Member, body: JSONObject): JSONObject {
        when (body.str("type")) {
            "weekly" -> machine.lastWeeklyAt = now()
            "monthly" -> machine.lastMonthlyAt = now()
            else -> fail(400, "Unbekannte Wartungsart: ${body.str("type")}")
        }
        log("maintenance", m, body)
        return JSONObject().put("success", true)
    }

    fun descale(m: Member, body: JSONObject): JSONObject {
        if (machine.descalingAdminOnly && !m.maintenanceAdmin) fail(403, "Entkalken nur durch Wartungs-Admins")
        if (!listOf("confirm_real_descaler", "confirm_no_water_vinegar_citric", "confirm_large_container").all { body.optBoolean(it) })
            fail(400, "Alle 3 Sicherheitsbestätigungen sind nötig")
        val agent = body.str("agent_used") ?: fail(400, "Entkalkungsmittel fehlt")
        if (Regex("essig|zitronens|wasser", RegexOption.IGNORE_CASE).containsMatchIn(agent)) fail(400, "Verbotenes Mittel: $agent")
        machine.lastDescalingAt = now(); machine.lastDescalingAgent = agent
        log("descaling", m, body)
        return JSONObject().put("success", true)
    }

    fun lock(m: Member, locked: Boolean, reason: String?) {
        machine.status = if (locked) "locked" else "ready"
        machine.lockReason = if (locked) reason else null
        machine.lockedBy = if (locked) m.name else null
    }

    fun reportFault(m: Member, body: JSONObject): JSONObject {
        val code = body.str("symptom_code") ?: fail(400, "symptom_code fehlt")
        val spec = redFlags.find { it.code == code }
        val f = Fault(nextId(), code, spec?.severity ?: "medium", spec?.titleDe ?: code, body.str("description"), m.name, now())
        faults += f
        val locked = if (body.has("lock_machine")) body.getBoolean("lock_machine") else spec?.autoLock == true
        if (locked) lock(m, true, "Störung: ${f.title}")
        return JSONObject().put("success", true).put("fault_id", f.id).put("instruction_de", spec?.instructionDe)
            .put("instruction_pl", spec?.instructionPl).put("machine_locked", machine.status == "locked")
    }

    fun resolveFault(m: Member, id: Int, body: JSONObject): JSONObject {
        val f = faults.find { it.id == id } ?: fail(404, "Störung $id nicht gefunden")
        if (f.status != "open") fail(409, "Störung $id ist schon erledigt")
        f.status = "resolved"; f.resolutionNotes = body.str("resolution_notes")
        if (body.optBoolean("unlock_machine")) lock(m, false, null)
        return JSONObject().put("success", true)
    }

    fun updateConsumable(m: Member, id: String, body: JSONObject): JSONObject {
        val c = consumables.find { it.id == id } ?: fail(404, "Verbrauchsmaterial $id nicht gefunden")
        val status = body.str("status")
        if (status !in setOf("ok", "low", "empty")) fail(400, "Unbekannter Status: $status")
        c.status = status!!; c.updatedBy = m.name
        return JSONObject().put("success", true)
    }

    fun updateConfig(m: Member, body: JSONObject): JSONObject {
        if (!m.maintenanceAdmin) fail(403, "Nur für Wartungs-Admins")
        machine.milkSystemMode = body.str("milk_system_mode") ?: fail(400, "milk_system_mode fehlt")
        machine.descalingAdminOnly = body.optBoolean("descaling_admin_only")
        return JSONObject().put("success", true)
    }

    fun setLock(m: Member, body: JSONObject): JSONObject {
        if (!m.maintenanceAdmin) fail(403, "Nur für Wartungs-Admins")
        lock(m, body.optBoolean("locked"), body.str("reason"))
        return JSONObject().put("success", true).put("status", machine.status)
    }

    // ── Wellbeing ────────────────────────────────────────────
    fun profile(m: Member): JSONObject = wellbeing[m.id] ?: JSONObject().put("member_id", m.id).put("availability_mode", "shifts_only")
        .put("preferred_channel", "portal").put("checklist_progress", JSONObject())

    fun saveProfile(m: Member, body: JSONObject): JSONObject {
        val mode = body.str("availability_mode")
        if (mode !in setOf("shifts_only", "custom_hours", "flexible")) fail(400, "Unbekannte Erreichbarkeit: $mode")
        wellbeing[m.id] = JSONObject().put("member_id", m.id).put("availability_mode", mode).put("custom_hours_text", body.str("custom_hours_text"))
            .put("preferred_channel", body.str("preferred_channel") ?: "portal").put("boundary_note", body.str("boundary_note"))
            .put("checklist_progress", body.optJSONObject("checklist_progress") ?: JSONObject())
        return JSONObject().put("success", true).put("profile", profile(m))
    }

    fun team(m: Member): JSONObject {
        if (!m.canManageBriefing) fail(403, "Teamübersicht nur für Verwaltung und Vorstand")
        return JSONObject().put("team", arr(members.map { x ->
            val p = profile(x)
            JSONObject().put("member_id", x.id).put("name", x.name).put("short_code", x.shortCode).put("sphere", x.sphere).put("color", x.color)
                .put("checked_in_now", activeCheckin(x) != null).put("availability_mode", p.getString("availability_mode"))
                .put("custom_hours_text", p.str("custom_hours_text")).put("preferred_channel", p.getString("preferred_channel"))
                .put("boundary_note", p.str("boundary_note"))
        }))
    }

    // ── Roster, kiosk, cash, inventory, library, club ────────
    fun assignSlot(slotId: Int, body: JSONObject): JSONObject {
        val event = events.find { e -> e.slots.any { it.id == slotId } } ?: fail(404, "Slot $slotId nicht gefunden")
        val slot = event.slots.first { it.id == slotId }
        val name = body.str("member_name") ?: fail(400, "member_name fehlt")
        if (name in slot.assigned) fail(409, "$name ist schon eingetragen")
        if (slot.assigned.size >= slot.requiredHelpers) fail(409, "Slot ${slot.roleName} ist voll")
        slot.assigned += name
        val color = members.find { it.id == body.optInt("member_id") || it.name == name }?.color
        val shift = Shift(nextId(), event.date, slot.start, slot.end, name, color, event.id, event.summary, slot.id, slot.roleName, body.str("notes"))
        shifts += shift
        return JSONObject().put("assignment_id", shift.id)
    }

    fun openSession() = cashSessions.lastOrNull { it.close == null }
    fun session(id: Long) = cashSessions.find { it.id == id } ?: fail(404, "Kassensitzung $id nicht gefunden")
    private fun openSession(id: Long) = session(id).also { if (it.close != null) fail(409, "Kassensitzung $id ist geschlossen") }

    fun latestFloat() = cashSessions.lastOrNull { it.close != null }?.close?.optInt("base_cents") ?: seedFloatCents

    fun startSession(body: JSONObject): JSONObject {
        openSession()?.let { fail(409, "Es ist schon eine Kasse offen (${it.volunteerName})") }
        val s = CashSession(nextId().toLong(), body.str("volunteer_name") ?: fail(400, "volunteer_name fehlt"), body.str("date") ?: today.toString(),
            body.str("start_time") ?: now().toLocalTime().toString().take(5), body.optInt("opening_float_cents"),
            if (body.isNull("shift_id")) null else body.getInt("shift_id"))
        cashSessions += s
        return JSONObject().put("session_id", s.id)
    }

    fun addTransaction(id: Long, body: JSONObject): JSONObject {
        val s = openSession(id)
        val type = body.str("type")
        if (type !in TX_TYPES) fail(400, "Unbekannte Buchungsart: $type")
        val amount = body.optInt("amount_cents")
        if (amount <= 0) fail(400, "Betrag muss positiv sein")
        val t = Transaction(nextId().toLong(), type!!, amount, body.optString("purpose"), body.str("donor_name"), body.str("items_json"),
            body.str("receipt_photo_url"), now())
        s.transactions += t
        return JSONObject().put("transaction_id", t.id)
    }

    fun sessionDetail(id: Long): JSONObject {
        val s = session(id)
        val totals = JSONObject()
        s.totals.forEach { (k, v) -> totals.put(k, v) }
        return JSONObject().put("session", s.json()).put("status", if (s.close == null) "open" else "closed").put("totals", totals)
            .put("transactions", arr(s.transactions.map { it.json() })).put("transfers", arr(s.transfers)).put("close", s.close)
    }

    fun transfer(id: Long, body: JSONObject): JSONObject {
        val s = openSession(id)
        val name = body.str("new_volunteer_name") ?: fail(400, "new_volunteer_name fehlt")
        s.transfers += JSONObject().put("from", s.volunteerName).put("to", name).put("note", body.str("note")).put("at", stamp(now()))
        s.volunteerName = name
        return JSONObject().put("success", true)
    }

    fun closeSession(id: Long, body: JSONObject): JSONObject {
        openSession(id).close = JSONObject(body.toString()).put("closed_at", stamp(now()))
        return JSONObject().put("success", true)
    }

    fun saveArticle(body: JSONObject): JSONObject {
        val id = body.str("id") ?: fail(400, "id fehlt")
        body.str("name") ?: fail(400, "name fehlt")
        if (body.str("category") !in listOf("KAFFEE", "GETRAENKE", "SNACKS", "SONSTIGES")) fail(400, "Unbekannte Kategorie")
        articles[id] = JSONObject().put("id", id).put("name", body.getString("name")).put("price_cents", body.optInt("price_cents"))
            .put("cost_cents", body.optInt("cost_cents")).put("barcode", body.str("barcode")).put("category", body.getString("category"))
        return JSONObject().put("success", true)
    }

    fun linkBarcode(id: String, body: JSONObject): JSONObject {
        val a = articles[id] ?: fail(404, "Artikel $id nicht gefunden")
        a.put("barcode", body.str("barcode") ?: fail(400, "barcode fehlt"))
        return JSONObject().put("success", true)
    }

    fun storeInventory(kind: String, body: JSONObject): JSONObject {
        body.str("counted_by") ?: fail(400, "counted_by fehlt")
        val inv = JSONObject(body.toString()).put("kind", kind).put("id", nextId()).put("received_at", stamp(now()))
        inventories += inv
        return if (kind == "plain") JSONObject().put("inventory_id", inv.getInt("id")) else JSONObject().put("success", true)
    }

    fun searchBooks(q: String) = JSONObject().put("books", arr(books.filter { b ->
        listOf(b.title, b.author, b.isbn).any { it.contains(q.trim(), ignoreCase = true) }
    }.map { it.json() }))

    fun borrow(body: JSONObject): JSONObject {
        val isbn = body.str("isbn") ?: fail(400, "isbn fehlt")
        val borrower = body.str("borrower_name") ?: fail(400, "borrower_name fehlt")
        val book = books.find { it.isbn == isbn } ?: Book(isbn, body.str("title") ?: fail(400, "title fehlt"), "").also { books += it }
        book.lentTo?.let { fail(409, "„${book.title}“ ist schon an $it verliehen") }
        book.lentTo = borrower
        loans += JSONObject().put("isbn", isbn).put("borrower_name", borrower).put("borrower_contact", body.str("borrower_contact"))
            .put("fee_cents", body.optInt("fee_cents")).put("lent_at", stamp(now()))
        return JSONObject().put("message", "„${book.title}“ an $borrower verliehen")
    }

    fun giveBack(body: JSONObject): JSONObject {
        val book = books.find { it.isbn == body.str("isbn") && it.lentTo != null } ?: fail(409, "Buch ${body.str("isbn")} ist nicht verliehen")
        book.lentTo = null
        return JSONObject().put("success", true)
    }

    private fun clubMember(token: String?) = club.find { it.token == token } ?: fail(404, "Unbekannter Mitgliedsausweis")

    fun verifyClub(token: String?): JSONObject = clubMember(token).let { c ->
        val valid = !LocalDate.parse(c.validUntil).isBefore(today)
        JSONObject().put("valid", valid).put("id", c.id).put("member_number", c.memberNumber).put("name", c.name).put("tier", c.tier)
            .put("status", if (valid) "active" else "expired").put("valid_until", c.validUntil).put("coffee_quota_remaining", c.coffeeQuota)
            .put("event_discount_pct", c.eventDiscountPct)
    }

    fun redeemCoffee(body: JSONObject): JSONObject {
        val c = clubMember(body.str("qr_token"))
        if (c.coffeeQuota <= 0) fail(409, "Kein Freikaffee mehr übrig")
        c.coffeeQuota--
        redemptions += JSONObject().put("qr_token", c.token).put("session_id", body.str("session_id")).put("at", stamp(now()))
        return JSONObject().put("coffee_quota_remaining", c.coffeeQuota)
    }
}
