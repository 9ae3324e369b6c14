/*
 * Turns JSON responses for the team briefing, the coffee machine status and wellbeing profiles
 * into the app's data classes. Each public function takes one decoded JSONObject and builds its
 * result in a single pass with no shared state, so the functions can be called in any order.
 * parseBriefingToday reuses parseCheckin for both the on-site list and the recent handovers, and
 * parseCoffeeStatus runs parseInterval once for each of its three maintenance intervals. Missing
 * optional fields fall back to fixed defaults or Kotlin null, but a list item without its id makes
 * getInt or getString throw a JSONException, which aborts the whole parse.
 */
package org.lorriza.team.data

import org.json.JSONArray
import org.json.JSONObject

/**
 * Stateless holder of parse functions, so one instance is shared by all callers.
 */
object BriefingCoffeeParsers {

    /**
     * Maps one check-in object field by field onto ShiftCheckinRecord, in the constructor's
     * positional order; reordering the record's parameters would silently swap same-typed values
     * here.
     */
    fun parseCheckin(obj: JSONObject): ShiftCheckinRecord {
        val id = obj.optInt("id", 0)
        // isNull is true both for an absent key and for an explicit JSON null, so either case
        // gives a null memberId rather than the 0 that optInt would return.
        val memberId = if (obj.isNull("member_id")) null else obj.optInt("member_id")
        val memberName = obj.optString("member_name", "")
        val memberShortCode = obj.optString("member_short_code", "")
        val date = obj.optString("date", "")
        // Uses the same "8-15" fallback as the inferred slot in parseBriefingToday, so a record
        // without a slot and an empty inference agree.
        val timeSlot = obj.optString("time_slot", "8-15")
        // The server sends flags as integers, so only the exact value 1 counts as true; 0, a
        // missing key or any other number gives false.
        val isFirstShift = obj.optInt("is_first_shift", 0) == 1
        val isLastShift = obj.optInt("is_last_shift", 0) == 1
        val checkedInAt = obj.optString("checked_in_at", "")
        // optString yields "" for a missing key, and the isNull check also turns an explicit JSON
        // null into Kotlin null, so the UI never sees an empty checkout time.
        val checkedOutAt = obj.optString("checked_out_at").takeIf { it.isNotEmpty() && !obj.isNull("checked_out_at") }
        val status = obj.optString("status", "active")
        val handoverNotes = obj.optString("handover_notes").takeIf { it.isNotEmpty() && !obj.isNull("handover_notes") }
        val openIssues = obj.optString("open_issues").takeIf { it.isNotEmpty() && !obj.isNull("open_issues") }
        val wellbeingOk = obj.optInt("wellbeing_acknowledged", 0) == 1
        val timesheetSynced = obj.optInt("timesheet_synced", 0) == 1
        return ShiftCheckinRecord(id, memberId, memberName, memberShortCode, date, timeSlot, isFirstShift, isLastShift, checkedInAt, checkedOutAt, status, handoverNotes, openIssues, wellbeingOk, timesheetSynced)
    }

    /**
     * Builds the whole briefing screen from one response; every list section is optional and
     * becomes an empty list when its array is absent, and items keep the order of their arrays.
     */
    fun parseBriefingToday(json: JSONObject): BriefingTodayData {
        val activeArr = json.optJSONArray("active_on_site") ?: JSONArray()
        val active = mutableListOf<ShiftCheckinRecord>()
        for (i in 0 until activeArr.length()) active.add(parseCheckin(activeArr.getJSONObject(i)))

        // Absent or non-object values leave these null, which presumably marks the member as not
        // checked in and as having no earlier shift today.
        val myActive = json.optJSONObject("my_active_checkin")?.let { parseCheckin(it) }
        val myLast = json.optJSONObject("my_last_checkin_today")?.let { parseCheckin(it) }
        val inferred = json.optJSONObject("inferred_shift") ?: JSONObject()

        val tasksArr = json.optJSONArray("tasks") ?: JSONArray()
        val tasks = mutableListOf<BriefingTaskItem>()
        for (i in 0 until tasksArr.length()) {
            val t = tasksArr.getJSONObject(i)
            // Completion details sit in a nested object; when it is missing, the safe calls make
            // completedByCode and completedAt null while completed still comes from the task
            // itself.
            val completion = t.optJSONObject("completion")
            tasks.add(
                BriefingTaskItem(
                    id = t.getInt("id"),
                    titleDe = t.optString("title_de", ""),
                    titlePl = t.optString("title_pl").takeIf { it.isNotEmpty() && !t.isNull("title_pl") },
                    descriptionDe = t.optString("description_de").takeIf { it.isNotEmpty() && !t.isNull("description_de") },
                    descriptionPl = t.optString("description_pl").takeIf { it.isNotEmpty() && !t.isNull("description_pl") },
                    category = t.optString("category", "cafe"),
                    triggerType = t.optString("trigger_type", "always"),
                    triggerReason = t.optString("trigger_reason", ""),
                    season = t.optString("season", "all"),
                    completed = t.optBoolean("completed", false),
                    completedByCode = completion?.optString("completed_by_code")?.takeIf { it.isNotEmpty() && !completion.isNull("completed_by_code") },
                    completedAt = completion?.optString("completed_at")?.takeIf { it.isNotEmpty() && !completion.isNull("completed_at") },
                ),
            )
        }

        // Each request needs an integer id; kind, priority and status fall back to "task",
        // "normal" and "open", and a missing author name shows as "Team".
        val requestsArr = json.optJSONArray("requests") ?: JSONArray()
        val requests = mutableListOf<BriefingRequestItem>()
        for (i in 0 until requestsArr.length()) {
            val r = requestsArr.getJSONObject(i)
            requests.add(
                BriefingRequestItem(
                    id = r.getInt("id"),
                    kind = r.optString("kind", "task"),
                    priority = r.optString("priority", "normal"),
                    title = r.optString("title", ""),
                    details = r.optString("details").takeIf { it.isNotEmpty() && !r.isNull("details") },
                    status = r.optString("status", "open"),
                    createdByName = r.optString("created_by_name", "Team"),
                    createdBySphere = r.optString("created_by_sphere", ""),
                    answerText = r.optString("answer_text").takeIf { it.isNotEmpty() && !r.isNull("answer_text") },
                    answeredByName = r.optString("answered_by_name").takeIf { it.isNotEmpty() && !r.isNull("answered_by_name") },
                ),
            )
        }

        // Handovers share the check-in shape, so they go through the same parser as the on-site
        // list.
        val handoversArr = json.optJSONArray("recent_handovers") ?: JSONArray()
        val handovers = mutableListOf<ShiftCheckinRecord>()
        for (i in 0 until handoversArr.length()) handovers.add(parseCheckin(handoversArr.getJSONObject(i)))

        // Shopping items without a category fall into "sonstiges"; quantityHint becomes null when
        // it is empty or JSON null.
        val shoppingArr = json.optJSONArray("shopping_list") ?: JSONArray()
        val shopping = mutableListOf<ShoppingItem>()
        for (i in 0 until shoppingArr.length()) {
            val s = shoppingArr.getJSONObject(i)
            shopping.add(
                ShoppingItem(
                    id = s.getInt("id"),
                    itemName = s.optString("item_name", ""),
                    category = s.optString("category", "sonstiges"),
                    quantityHint = s.optString("quantity_hint").takeIf { it.isNotEmpty() && !s.isNull("quantity_hint") },
                    status = s.optString("status", "open"),
                    addedByName = s.optString("added_by_name", ""),
                ),
            )
        }

        // Events and lock periods are nested under live_signals; if that object is missing, both
        // lists come out empty.
        val signals = json.optJSONObject("live_signals") ?: JSONObject()
        val eventsArr = signals.optJSONArray("events") ?: JSONArray()
        val liveEvents = mutableListOf<LiveBriefingEvent>()
        for (i in 0 until eventsArr.length()) {
            val e = eventsArr.getJSONObject(i)
            liveEvents.add(
                LiveBriefingEvent(
                    id = e.optString("id", i.toString()),
                    summary = e.optString("summary", ""),
                    startTime = e.optString("start_time").takeIf { it.isNotEmpty() && !e.isNull("start_time") },
                ),
            )
        }
        // Lock periods keep only a title and a reason type, each defaulting to an empty string.
        val locksArr = signals.optJSONArray("lock_periods") ?: JSONArray()
        val liveLocks = mutableListOf<LiveBriefingLock>()
        for (i in 0 until locksArr.length()) {
            val lock = locksArr.getJSONObject(i)
            liveLocks.add(LiveBriefingLock(title = lock.optString("title", ""), reasonType = lock.optString("reason_type", "")))
        }

        // Every contact field falls back to an empty string rather than null, so callers cannot
        // tell an absent phone number from a blank one.
        val contactsArr = json.optJSONArray("emergency_contacts") ?: JSONArray()
        val contacts = mutableListOf<EmergencyContactItem>()
        for (i in 0 until contactsArr.length()) {
            val c = contactsArr.getJSONObject(i)
            contacts.add(
                EmergencyContactItem(
                    roleDe = c.optString("role_de", ""),
                    rolePl = c.optString("role_pl", ""),
                    phone = c.optString("phone", ""),
                    note = c.optString("note", ""),
                ),
            )
        }

        // The shift flags inferred by the server come through as real booleans (optBoolean),
        // unlike the integer 0/1 flags inside each check-in record.
        return BriefingTodayData(
            date = json.optString("date", ""),
            berlinTime = json.optString("berlin_time", ""),
            season = json.optString("season", "summer"),
            showPosInBriefing = json.optBoolean("show_pos_in_briefing", false),
            activeOnSite = active,
            myActiveCheckin = myActive,
            myLastCheckinToday = myLast,
            inferredFirstShift = inferred.optBoolean("is_first_shift", false),
            inferredLastShift = inferred.optBoolean("is_last_shift", false),
            inferredSlot = inferred.optString("time_slot", "8-15"),
            tasks = tasks,
            requests = requests,
            recentHandovers = handovers,
            shoppingList = shopping,
            eventsToday = liveEvents,
            lockPeriodsToday = liveLocks,
            emergencyContacts = contacts,
        )
    }

    /**
     * Any field missing from an interval object, or the whole object when it is null, takes the
     * defaults. For example, a null weekly object yields intervalDays 7, daysElapsed null,
     * daysRemaining 0, status "due" and dueDate null, which presents a missing interval as due.
     */
    private fun parseInterval(o: JSONObject?): CoffeeIntervalDue = CoffeeIntervalDue(
        intervalDays = o?.optInt("interval_days", 7) ?: 7,
        daysElapsed = if (o != null && !o.isNull("days_elapsed")) o.optInt("days_elapsed") else null,
        daysRemaining = o?.optInt("days_remaining", 0) ?: 0,
        status = o?.optString("status", "due") ?: "due",
        dueDate = o?.optString("due_date")?.takeIf { it.isNotEmpty() && !o.isNull("due_date") },
    )

    /**
     * Combines the machine config, three maintenance intervals, open faults, consumables and the
     * red-flag symptom catalogue into one status object; a missing config object yields a config
     * made entirely of defaults.
     */
    fun parseCoffeeStatus(json: JSONObject): CoffeeStatusData {
        val cfg = json.optJSONObject("config") ?: JSONObject()
        val config = CoffeeMachineConfigData(
            machineModel = cfg.optString("machine_model", "Saeco SM6580/00 GranAroma"),
            usesAquaClean = cfg.optInt("uses_aquaclean", 0) == 1,
            status = cfg.optString("status", "ready"),
            effectiveStatus = cfg.optString("effective_status", cfg.optString("status", "ready")),
            lockReason = cfg.optString("lock_reason").takeIf { it.isNotEmpty() && !cfg.isNull("lock_reason") },
            lockedBy = cfg.optString("locked_by").takeIf { it.isNotEmpty() && !cfg.isNull("locked_by") },
            milkSystemMode = cfg.optString("milk_system_mode", "external_locked"),
            descalingAdminOnly = cfg.optInt("descaling_admin_only", 0) == 1,
            lastCheckinAt = cfg.optString("last_checkin_at").takeIf { it.isNotEmpty() && !cfg.isNull("last_checkin_at") },
            lastCheckinBy = cfg.optString("last_checkin_by").takeIf { it.isNotEmpty() && !cfg.isNull("last_checkin_by") },
            lastCheckoutAt = cfg.optString("last_checkout_at").takeIf { it.isNotEmpty() && !cfg.isNull("last_checkout_at") },
            lastCheckoutBy = cfg.optString("last_checkout_by").takeIf { it.isNotEmpty() && !cfg.isNull("last_checkout_by") },
            lastWeeklyAt = cfg.optString("last_weekly_at").takeIf { it.isNotEmpty() && !cfg.isNull("last_weekly_at") },
            lastMonthlyAt = cfg.optString("last_monthly_at").takeIf { it.isNotEmpty() && !cfg.isNull("last_monthly_at") },
            lastDescalingAt = cfg.optString("last_descaling_at").takeIf { it.isNotEmpty() && !cfg.isNull("last_descaling_at") },
            lastDescalingAgent = cfg.optString("last_descaling_agent").takeIf { it.isNotEmpty() && !cfg.isNull("last_descaling_agent") },
        )

        // A missing intervals object still produces three interval records through parseInterval's
        // defaults.
        val intervals = json.optJSONObject("intervals") ?: JSONObject()
        val faultsArr = json.optJSONArray("open_faults") ?: JSONArray()
        val faults = mutableListOf<CoffeeFaultItem>()
        for (i in 0 until faultsArr.length()) {
            val f = faultsArr.getJSONObject(i)
            faults.add(
                CoffeeFaultItem(
                    id = f.getInt("id"),
                    symptomCode = f.optString("symptom_code", ""),
                    severity = f.optString("severity", "medium"),
                    title = f.optString("title", ""),
                    description = f.optString("description").takeIf { it.isNotEmpty() && !f.isNull("description") },
                    status = f.optString("status", "open"),
                    reportedByName = f.optString("reported_by_name", ""),
                    createdAt = f.optString("created_at", ""),
                ),
            )
        }

        val consArr = json.optJSONArray("consumables") ?: JSONArray()
        val consumables = mutableListOf<CoffeeConsumableItem>()
        for (i in 0 until consArr.length()) {
            val c = consArr.getJSONObject(i)
            consumables.add(
                CoffeeConsumableItem(
                    id = c.getString("id"),
                    nameDe = c.optString("name_de", ""),
                    namePl = c.optString("name_pl", ""),
                    articleRef = c.optString("article_ref").takeIf { it.isNotEmpty() && !c.isNull("article_ref") },
                    status = c.optString("status", "ok"),
                    requiresMilkSystem = c.optInt("requires_milk_system", 0) == 1,
                    isSparePart = c.optInt("is_spare_part", 0) == 1,
                    updatedBy = c.optString("updated_by").takeIf { it.isNotEmpty() && !c.isNull("updated_by") },
                ),
            )
        }

        // Red-flag symptoms arrive as an object keyed by symptom code rather than as an array, so
        // the key is copied into each spec and the list follows the key iteration order of
        // JSONObject.
        val redFlags = mutableListOf<RedFlagSymptomSpec>()
        json.optJSONObject("red_flag_symptoms")?.let { obj ->
            val keys = obj.keys()
            while (keys.hasNext()) {
                val code = keys.next()
                // Entries whose value is not an object are skipped instead of failing the whole
                // status.
                val spec = obj.optJSONObject(code) ?: continue
                redFlags.add(
                    RedFlagSymptomSpec(
                        code = code,
                        titleDe = spec.optString("title_de", code),
                        titlePl = spec.optString("title_pl", code),
                        severity = spec.optString("severity", "medium"),
                        autoLockRecommended = spec.optBoolean("auto_lock_recommended", false),
                        instructionDe = spec.optString("instruction_de", ""),
                        instructionPl = spec.optString("instruction_pl", ""),
                    ),
                )
            }
        }

        return CoffeeStatusData(
            isMaintenanceAdmin = json.optBoolean("is_maintenance_admin", false),
            config = config,
            weeklyInterval = parseInterval(intervals.optJSONObject("weekly")),
            monthlyInterval = parseInterval(intervals.optJSONObject("monthly")),
            descalingInterval = parseInterval(intervals.optJSONObject("descaling")),
            openFaults = faults,
            consumables = consumables,
            redFlagSymptoms = redFlags,
        )
    }

    /**
     * Accepts the profile either wrapped under "profile" or as the root object itself, so both
     * response shapes parse the same way.
     */
    fun parseWellbeingProfile(json: JSONObject): WellbeingProfileData {
        val profile = json.optJSONObject("profile") ?: json
        val checklist = profile.optJSONObject("checklist_progress") ?: JSONObject()
        val checklistProgress = mutableMapOf<String, Boolean>()
        // Copies every checklist key into the map; a value that is not a boolean reads as false,
        // and an empty or missing checklist gives an empty map.
        val keys = checklist.keys()
        while (keys.hasNext()) {
            val k = keys.next()
            checklistProgress[k] = checklist.optBoolean(k, false)
        }
        return WellbeingProfileData(
            memberId = if (profile.isNull("member_id")) null else profile.optInt("member_id"),
            availabilityMode = profile.optString("availability_mode", "shifts_only"),
            customHoursText = profile.optString("custom_hours_text").takeIf { it.isNotEmpty() && !profile.isNull("custom_hours_text") },
            preferredChannel = profile.optString("preferred_channel", "portal"),
            boundaryNote = profile.optString("boundary_note").takeIf { it.isNotEmpty() && !profile.isNull("boundary_note") },
            checklistProgress = checklistProgress,
        )
    }

    /**
     * Reads the team overview list; unlike parseCheckin, a missing member_id becomes 0 here, not
     * null.
     */
    fun parseTeamWellbeing(json: JSONObject): List<TeamWellbeingMember> {
        val arr = json.optJSONArray("team") ?: JSONArray()
        val out = mutableListOf<TeamWellbeingMember>()
        for (i in 0 until arr.length()) {
            val t = arr.getJSONObject(i)
            out.add(
                TeamWellbeingMember(
                    memberId = t.optInt("member_id", 0),
                    name = t.optString("name", ""),
                    shortCode = t.optString("short_code", ""),
                    sphere = t.optString("sphere", "ehrenamt"),
                    color = t.optString("color", "#8B1E2D"),
                    checkedInNow = t.optBoolean("checked_in_now", false),
                    availabilityMode = t.optString("availability_mode", "shifts_only"),
                    customHoursText = t.optString("custom_hours_text").takeIf { it.isNotEmpty() && !t.isNull("custom_hours_text") },
                    preferredChannel = t.optString("preferred_channel", "portal"),
                    boundaryNote = t.optString("boundary_note").takeIf { it.isNotEmpty() && !t.isNull("boundary_note") },
                ),
            )
        }
        // The result is in the same order as the team array, and it is empty when that array is
        // missing.
        return out
    }
}
