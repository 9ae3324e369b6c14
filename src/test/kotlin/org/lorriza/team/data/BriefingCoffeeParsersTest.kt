/*
 * Checks that BriefingCoffeeParsers turns portal JSON into the briefing and coffee-status data
 * classes by comparing whole expected objects with assertEquals, so a field the parser drops or
 * misreads anywhere in the tree fails the test. One test feeds a full briefing payload, one a full
 * coffee payload, and one an empty object to pin the defaults. The shared check-in JSON and its
 * expected record are reused for both the on-site list and the member's own active check-in.
 */
package org.lorriza.team.data

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test

class BriefingCoffeeParsersTest {
    /**
     * Integer flags such as is_first_shift 1 and 0 are expected to come out as Kotlin booleans,
     * and JSON null for checked_out_at and open_issues as Kotlin null, as the matching record
     * below shows.
     */
    private val checkin = """{"id":7,"member_id":1,"member_name":"Anna Berg","member_short_code":"AB","date":"2026-05-04",
        "time_slot":"10-14","is_first_shift":1,"is_last_shift":0,"checked_in_at":"09:58","checked_out_at":null,
        "status":"active","handover_notes":"Milch fehlt","open_issues":null,"wellbeing_acknowledged":1,"timesheet_synced":0}"""
    /**
     * Positional arguments must follow the ShiftCheckinRecord constructor order, because
     * data-class equality only holds if every field lines up with the parsed JSON.
     */
    private val anna = ShiftCheckinRecord(7, 1, "Anna Berg", "AB", "2026-05-04", "10-14", true, false, "09:58", null, "active", "Milch fehlt", null, true, false)

    @Test fun fullBriefingReachesEveryField() {
        // The completion object nested in the task supplies the last two task fields, AB and
        // 10:01. The handover entry sends only an id and nulls, so its expected record shows the
        // fallbacks: empty strings for the missing text fields, false for both shift flags and
        // 8-15 as the slot.
        val json = """{"date":"2026-05-04","berlin_time":"09:59","season":"winter","show_pos_in_briefing":true,
            "active_on_site":[$checkin],"my_active_checkin":$checkin,"my_last_checkin_today":null,
            "inferred_shift":{"is_first_shift":true,"is_last_shift":true,"time_slot":"14-18"},
            "tasks":[{"id":1,"title_de":"Kaffeemaschine einschalten","title_pl":"Włącz ekspres","description_de":null,
              "category":"cafe","trigger_type":"always","trigger_reason":"","season":"all","completed":true,
              "completion":{"completed_by_code":"AB","completed_at":"10:01"}}],
            "requests":[{"id":1,"kind":"question","priority":"high","title":"Wer hat den Schlüssel?","details":null,
              "status":"open","created_by_name":"Jonas Keller","created_by_sphere":"vorstand","answer_text":null}],
            "recent_handovers":[{"id":8,"member_id":null,"handover_notes":null}],
            "shopping_list":[{"id":1,"item_name":"Milch","category":"lebensmittel","quantity_hint":null,"status":"open","added_by_name":"Anna Berg"}],
            "live_signals":{"events":[{"id":"ev1","summary":"Sprachcafé-Abend","start_time":"18:00"}],
              "lock_periods":[{"title":"Saal belegt","reason_type":"event"}]},
            "emergency_contacts":[{"role_de":"Hausmeister","role_pl":"Dozorca","phone":"030 1234567","note":""}]}"""
        // my_last_checkin_today is JSON null and parses to null, while the three keys of the
        // nested inferred_shift object are flattened into the inferredFirstShift,
        // inferredLastShift and inferredSlot parameters.
        val expected = BriefingTodayData(
            "2026-05-04", "09:59", "winter", true, listOf(anna), anna, null,
            inferredFirstShift = true, inferredLastShift = true, inferredSlot = "14-18",
            tasks = listOf(BriefingTaskItem(1, "Kaffeemaschine einschalten", "Włącz ekspres", null, null, "cafe", "always", "", "all", true, "AB", "10:01")),
            requests = listOf(BriefingRequestItem(1, "question", "high", "Wer hat den Schlüssel?", null, "open", "Jonas Keller", "vorstand")),
            recentHandovers = listOf(ShiftCheckinRecord(8, null, "", "", "", "8-15", false, false, "")),
            shoppingList = listOf(ShoppingItem(1, "Milch", "lebensmittel", null, "open", "Anna Berg")),
            eventsToday = listOf(LiveBriefingEvent("ev1", "Sprachcafé-Abend", "18:00")),
            lockPeriodsToday = listOf(LiveBriefingLock("Saal belegt", "event")),
            emergencyContacts = listOf(EmergencyContactItem("Hausmeister", "Dozorca", "030 1234567", "")),
        )
        assertEquals(expected, BriefingCoffeeParsers.parseBriefingToday(JSONObject(json)))
    }

    /**
     * With an empty object every list is empty and every string empty, the season falls back to
     * summer, both inferred flags to false and the inferred slot to 8-15.
     */
    @Test fun missingSectionsGiveEmptyListsAndDefaults() {
        // A List<Nothing> fits every list parameter because Kotlin's List is covariant, so this
        // one value fills all seven list slots.
        val none = emptyList<Nothing>()
        assertEquals(
            BriefingTodayData("", "", "summer", false, none, null, null, false, false, "8-15", none, none, none, none, none, none, none),
            BriefingCoffeeParsers.parseBriefingToday(JSONObject("{}")),
        )
        // The coffee parser likewise needs no keys: the config equals a default-constructed
        // CoffeeMachineConfigData, and the missing descaling interval becomes 7 days, no elapsed
        // days, 0 remaining, status due.
        val empty = BriefingCoffeeParsers.parseCoffeeStatus(JSONObject("{}"))
        assertEquals(CoffeeMachineConfigData(), empty.config)
        assertEquals(CoffeeIntervalDue(7, null, 0, "due"), empty.descalingInterval)
    }

    @Test fun coffeeStatusReachesEveryField() {
        // Config flags sent as 1 must become true. red_flag_symptoms is an object keyed by symptom
        // code, and the kein_objekt entry, a number instead of an object, is expected to be
        // skipped, since only water_leak appears in the result.
        val json = """{"is_maintenance_admin":true,
            "config":{"machine_model":"Saeco SM6580/00","uses_aquaclean":1,"status":"locked","lock_reason":"Leck",
              "locked_by":null,"milk_system_mode":"internal_active","descaling_admin_only":1,"last_checkin_at":"08:00",
              "last_checkin_by":"AB","last_weekly_at":"2026-05-01","last_descaling_agent":"CA6700"},
            "intervals":{"weekly":{"interval_days":7,"days_elapsed":null,"days_remaining":2,"status":"ok","due_date":"2026-05-06"},
              "monthly":{"interval_days":30,"days_elapsed":40,"days_remaining":-10,"status":"overdue","due_date":null}},
            "open_faults":[{"id":3,"symptom_code":"water_leak","severity":"high","title":"Wasser tritt aus","description":null,
              "status":"open","reported_by_name":"Anna Berg","created_at":"2026-05-04 09:00"}],
            "consumables":[{"id":"milk_cleaner","name_de":"Milchsystemreiniger","name_pl":"Środek","article_ref":null,
              "status":"low","requires_milk_system":1,"is_spare_part":0,"updated_by":"JK"}],
            "red_flag_symptoms":{"water_leak":{"title_de":"Wasser tritt aus","title_pl":"Wyciek","severity":"high",
              "auto_lock_recommended":true,"instruction_de":"Stecker ziehen","instruction_pl":"Odłącz"},"kein_objekt":1}}"""
        // The weekly interval keeps its due_date, while the monthly one, sent with a null
        // due_date, matches the constructor default. No descaling key is sent, so the same 7-day
        // due fallback as in the empty case is expected. effectiveStatus is expected to equal the
        // sent status, although no key of that name is sent.
        val expected = CoffeeStatusData(
            isMaintenanceAdmin = true,
            config = CoffeeMachineConfigData("Saeco SM6580/00", usesAquaClean = true, status = "locked", effectiveStatus = "locked",
                lockReason = "Leck", milkSystemMode = "internal_active", descalingAdminOnly = true, lastCheckinAt = "08:00",
                lastCheckinBy = "AB", lastWeeklyAt = "2026-05-01", lastDescalingAgent = "CA6700"),
            weeklyInterval = CoffeeIntervalDue(7, null, 2, "ok", "2026-05-06"),
            monthlyInterval = CoffeeIntervalDue(30, 40, -10, "overdue"),
            descalingInterval = CoffeeIntervalDue(7, null, 0, "due"),
            openFaults = listOf(CoffeeFaultItem(3, "water_leak", "high", "Wasser tritt aus", null, "open", "Anna Berg", "2026-05-04 09:00")),
            consumables = listOf(CoffeeConsumableItem("milk_cleaner", "Milchsystemreiniger", "Środek", null, "low", true, false, "JK")),
            redFlagSymptoms = listOf(RedFlagSymptomSpec("water_leak", "Wasser tritt aus", "Wyciek", "high", true, "Stecker ziehen", "Odłącz")),
        )
        assertEquals(expected, BriefingCoffeeParsers.parseCoffeeStatus(JSONObject(json)))
    }
}
