package org.lorriza.team.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.lorriza.team.data.BfdBreakCalculator
import org.lorriza.team.data.BriefingCoffeeApiClient
import org.lorriza.team.data.BriefingTodayData
import org.lorriza.team.data.CoffeeIntervalDue
import org.lorriza.team.data.CoffeeMachineConfigData
import org.lorriza.team.data.CoffeeSafetyValidator
import org.lorriza.team.data.CoffeeStatusData
import org.lorriza.team.data.TeamMember
import org.lorriza.team.data.TeamPreferences
import org.lorriza.team.data.TeamWellbeingMember
import org.lorriza.team.data.WellbeingProfileData
import org.lorriza.team.ui.LocalContext
import org.lorriza.team.ui.Toast
import org.lorriza.team.ui.theme.TextSecondary

/** Das Briefing vor dem ersten Laden. */
private val emptyBriefing = BriefingTodayData(
    "", "", "", false, emptyList(), null, null, false, false, "", emptyList(), emptyList(),
    emptyList(), emptyList(), emptyList(), emptyList(), emptyList(),
)

/** Der Saeco-Kurzstatus vor dem ersten Laden. */
private val emptyCoffeeMini = CoffeeStatusData(
    false, CoffeeMachineConfigData(), CoffeeIntervalDue(7, null, 0, "due"), CoffeeIntervalDue(30, null, 0, "due"),
    CoffeeIntervalDue(90, null, 0, "due"), emptyList(), emptyList(), emptyList(),
)

/** "2025-06-01T10:05:00" → "10:05". */
private fun hhmm(stamp: String?): String = stamp?.substringAfter('T')?.take(5).orEmpty()

private val availModes = listOf("shifts_only" to "Nur während Schichten", "custom_hours" to "Eigene Zeiten", "flexible" to "Flexibel")
private val wbChecklistItems = listOf(
    "breaks" to "Ich plane meine Pausen ein",
    "boundaries" to "Ich sage rechtzeitig, wenn es mir zu viel wird",
    "contact" to "Ich weiß, wen ich bei Problemen ansprechen kann",
)
private val shopCategories = listOf("lebensmittel" to "Lebensmittel", "getraenke" to "Getränke", "reinigung" to "Reinigung", "sonstiges" to "Sonstiges")
private val requestKinds = listOf("question" to "Frage", "info" to "Info", "task" to "Aufgabe")
private val requestPriorities = listOf("normal" to "Normal", "high" to "Dringend")

@Composable
private fun SectionCard(title: String, content: @Composable () -> Unit) {
    Card(
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        modifier = Modifier.fillMaxWidth(),
    ) {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(title, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            content()
        }
    }
}

@Composable
private fun CheckRow(label: String, checked: Boolean, onClick: () -> Unit) {
    Row(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick), verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked = checked, onCheckedChange = null)
        Text(label, fontSize = 13.sp, modifier = Modifier.padding(start = 8.dp))
    }
}

@Composable
private fun ChoiceChips(options: List<Pair<String, String>>, state: MutableState<String>) {
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        options.forEach { (value, label) ->
            FilterChip(selected = state.value == value, onClick = { state.value = value }, label = { Text(label, fontSize = 12.sp) })
        }
    }
}

@Composable
fun BriefingScreen(prefs: TeamPreferences, navigate: (String) -> Unit) {
    val scope = rememberCoroutineScope { Dispatchers.Main }
    val context = LocalContext.current!!
    val lang = remember { mutableStateOf(AppLanguage.DE) }
    val isLoading = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf("") }
    val members = remember { mutableStateOf<List<TeamMember>>(emptyList()) }
    val showMemberPicker = remember { mutableStateOf(false) }
    val briefing = remember { mutableStateOf(emptyBriefing) }
    val selectedSlot = remember { mutableStateOf("") }
    val checkFirst = remember { mutableStateOf(false) }
    val checkLast = remember { mutableStateOf(false) }
    val coffeeMini = remember { mutableStateOf(emptyCoffeeMini) }
    val subTab = remember { mutableStateOf(BriefingSubTab.TODAY) }
    val wbChecklist = remember { mutableStateMapOf<String, Boolean>() }
    val wbProfile = remember { mutableStateOf(WellbeingProfileData(memberId = null)) }
    val wbAvailMode = remember { mutableStateOf("shifts_only") }
    val wbCustomHours = remember { mutableStateOf("") }
    val wbChannel = remember { mutableStateOf("portal") }
    val wbBoundaryNote = remember { mutableStateOf("") }
    val teamWellbeing = remember { mutableStateOf<List<TeamWellbeingMember>>(emptyList()) }
    val answerDrafts = remember { mutableStateMapOf<Int, String>() }
    // Check-out
    val handoverNotes = remember { mutableStateOf("") }
    val openIssues = remember { mutableStateOf("") }
    val wellbeingAck = remember { mutableStateOf(false) }
    val checkoutMsg = remember { mutableStateOf("") }
    // Neue Anfrage
    val showCreateRequestDialog = remember { mutableStateOf(false) }
    val newReqKind = remember { mutableStateOf("question") }
    val newReqPriority = remember { mutableStateOf("normal") }
    val newReqTitle = remember { mutableStateOf("") }
    val newReqDetails = remember { mutableStateOf("") }
    // Einkauf
    val newShopItem = remember { mutableStateOf("") }
    val newShopCat = remember { mutableStateOf("lebensmittel") }

    val reload: () -> Unit = {
        reloadAll(scope, isLoading, errorMsg, prefs, members, showMemberPicker, briefing, selectedSlot, checkFirst, checkLast,
            coffeeMini, subTab, wbChecklist, wbProfile, wbAvailMode, wbCustomHours, wbChannel, wbBoundaryNote, teamWellbeing)
    }
    LaunchedEffect(Unit) { reload() }

    val b = briefing.value
    val loading = isLoading.value
    val myName = prefs.memberName ?: "–"
    val isBfd = BfdBreakCalculator.isBfdSphere(prefs.memberSphere)
    val canManage = CoffeeSafetyValidator.canManageBriefing(prefs.memberSphere)
    val isPL = lang.value == AppLanguage.PL
    val langCode = readLang(lang)
    val tabs = BriefingSubTab.entries.toTypedArray<Any?>()

    LazyColumn(
        modifier = Modifier.fillMaxSize().testTag("briefing_list"),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                Column(modifier = Modifier.weight(1f)) {
                    Text("📋 Schicht-Briefing", fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    Text("${b.date} ${b.berlinTime}".trim(), fontSize = 11.sp, color = TextSecondary)
                }
                AppLanguage.entries.forEach { l ->
                    FilterChip(selected = lang.value == l, onClick = { lang.value = l }, label = { Text(l.name) })
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Angemeldet: $myName", fontSize = 13.sp, modifier = Modifier.weight(1f))
                TextButton(onClick = { showMemberPicker.value = true }) { Text("Wechseln") }
            }
            if (loading) Text("Lade…", fontSize = 11.sp, color = TextSecondary)
        }
        if (errorMsg.value.isNotBlank()) {
            item { Text(errorMsg.value, color = Color(0xFFDC2626), fontSize = 12.sp) }
        }
        item {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                items(tabs.size) { i -> FilterChipItemContent(tabs, subTab, isPL).invoke(this, i) }
            }
        }
        when (subTab.value) {
            BriefingSubTab.TODAY -> {
                item {
                    SectionCard("Vor Ort (${b.activeOnSite.size})") {
                        if (b.activeOnSite.isEmpty()) Text("Noch niemand eingecheckt.", fontSize = 12.sp, color = TextSecondary)
                        b.activeOnSite.forEach { c ->
                            val flags = listOfNotNull("Aufschluss".takeIf { c.isFirstShift }, "Abschluss".takeIf { c.isLastShift }).joinToString(", ")
                            Text("${c.memberName} (${c.memberShortCode}) · ${c.timeSlot}" + if (flags.isNotEmpty()) " · $flags" else "", fontSize = 13.sp)
                        }
                    }
                }
                if (b.eventsToday.isNotEmpty() || b.lockPeriodsToday.isNotEmpty()) {
                    item {
                        SectionCard("Heute im Haus") {
                            b.eventsToday.forEach { e -> Text("📅 ${e.startTime?.let { hhmm(it) + " " } ?: ""}${e.summary}", fontSize = 13.sp) }
                            b.lockPeriodsToday.forEach { l -> Text("🔒 ${l.title} (${l.reasonType})", fontSize = 13.sp, color = Color(0xFF991B1B)) }
                        }
                    }
                }
                item {
                    val myActive = b.myActiveCheckin
                    if (myActive == null) {
                        SectionCard("Check-in") {
                            OutlinedTextField(value = selectedSlot.value, onValueChange = { selectedSlot.value = it }, label = { Text("Zeitfenster") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                            CheckRow("Erste Schicht des Tages (Aufschluss)", checkFirst.value) { checkFirst.value = !checkFirst.value }
                            CheckRow("Letzte Schicht des Tages (Abschluss)", checkLast.value) { checkLast.value = !checkLast.value }
                            Button(onClick = {
                                scope.launch {
                                    briefingCheckIn(prefs, selectedSlot, checkFirst, checkLast, context, scope, isLoading, errorMsg, members, showMemberPicker, briefing,
                                        coffeeMini, subTab, wbChecklist, wbProfile, wbAvailMode, wbCustomHours, wbChannel, wbBoundaryNote, teamWellbeing)
                                }
                            }) { Text("Einchecken") }
                        }
                    } else {
                        SectionCard("Eingecheckt seit ${hhmm(myActive.checkedInAt)} (${myActive.timeSlot})") {
                            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                                FilterChip(selected = myActive.isFirstShift, label = { Text("Erste Schicht") }, onClick = {
                                    scope.launch {
                                        updateFirstShiftFlag(myActive, prefs, scope, isLoading, errorMsg, members, showMemberPicker, briefing, selectedSlot, checkFirst, checkLast,
                                            coffeeMini, subTab, wbChecklist, wbProfile, wbAvailMode, wbCustomHours, wbChannel, wbBoundaryNote, teamWellbeing)
                                    }
                                })
                                FilterChip(selected = myActive.isLastShift, label = { Text("Letzte Schicht") }, onClick = {
                                    scope.launch {
                                        updateLastShiftFlag(myActive, prefs, scope, isLoading, errorMsg, members, showMemberPicker, briefing, selectedSlot, checkFirst, checkLast,
                                            coffeeMini, subTab, wbChecklist, wbProfile, wbAvailMode, wbCustomHours, wbChannel, wbBoundaryNote, teamWellbeing)
                                    }
                                })
                            }
                            OutlinedTextField(value = handoverNotes.value, onValueChange = { handoverNotes.value = it }, label = { Text("Übergabe an die nächste Schicht") }, modifier = Modifier.fillMaxWidth())
                            OutlinedTextField(value = openIssues.value, onValueChange = { openIssues.value = it }, label = { Text("Offene Punkte") }, modifier = Modifier.fillMaxWidth())
                            CheckRow("Ich habe auf mich geachtet (Pausen, Grenzen)", wellbeingAck.value) { wellbeingAck.value = !wellbeingAck.value }
                            Button(onClick = {
                                scope.launch {
                                    BriefingCoffeeApiClient.checkOut(myActive.id, prefs.memberId, prefs.memberCode, handoverNotes.value.ifBlank { null },
                                        openIssues.value.ifBlank { null }, wellbeingAck.value)
                                        .onSuccess { msg ->
                                            checkoutMsg.value = msg
                                            handoverNotes.value = ""; openIssues.value = ""; wellbeingAck.value = false
                                            reload()
                                        }
                                        .onFailure { Toast.makeText(context, "Check-out Fehler: ${it.message}", Toast.LENGTH_LONG).show() }
                                }
                            }) { Text("Auschecken") }
                        }
                    }
                }
                if (checkoutMsg.value.isNotBlank()) {
                    item { Text(checkoutMsg.value, color = Color(0xFF0F766E), fontSize = 13.sp, fontWeight = FontWeight.Medium) }
                }
                val lastClosed = b.myLastCheckinToday?.takeIf { it.checkedOutAt != null }
                if (isBfd && lastClosed != null) {
                    item {
                        SectionCard("BFD-Stundenzettel") {
                            Text("Letzte Schicht: ${lastClosed.timeSlot}, ${hhmm(lastClosed.checkedInAt)} – ${hhmm(lastClosed.checkedOutAt)}", fontSize = 12.sp)
                            if (lastClosed.timesheetSynced) Text("✓ Bereits in ZEFEB übernommen", fontSize = 12.sp, color = Color(0xFF059669))
                            Button(onClick = {
                                scope.launch {
                                    briefingBfdSync(lastClosed, prefs, context, scope, isLoading, errorMsg, members, showMemberPicker, briefing, selectedSlot, checkFirst,
                                        checkLast, coffeeMini, subTab, wbChecklist, wbProfile, wbAvailMode, wbCustomHours, wbChannel, wbBoundaryNote, teamWellbeing)
                                }
                            }) { Text("In ZEFEB übernehmen") }
                        }
                    }
                }
                if (b.recentHandovers.isNotEmpty()) {
                    item {
                        SectionCard("Letzte Übergaben") {
                            b.recentHandovers.forEach { h ->
                                Text("${h.memberName} (${h.timeSlot})", fontSize = 12.sp, fontWeight = FontWeight.Bold)
                                h.handoverNotes?.let { Text(it, fontSize = 12.sp) }
                                h.openIssues?.let { Text("Offen: $it", fontSize = 12.sp, color = Color(0xFFB45309)) }
                            }
                        }
                    }
                }
                item { Text("Aufgaben", fontSize = 15.sp, fontWeight = FontWeight.Bold) }
                items(b.tasks.size) { i ->
                    val task = b.tasks[i]
                    val toggle = BriefingTaskToggleAction(scope, task, prefs, isLoading, errorMsg, members, showMemberPicker, briefing, selectedSlot, checkFirst,
                        checkLast, coffeeMini, subTab, wbChecklist, wbProfile, wbAvailMode, wbCustomHours, wbChannel, wbBoundaryNote, teamWellbeing, context)
                    CheckRow(task.localizedTitle(langCode) + (task.completedByCode?.let { " ($it)" } ?: ""), task.completed, toggle)
                }
                item {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("Anfragen", fontSize = 15.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                        TextButton(onClick = { showCreateRequestDialog.value = true }) { Text("+ Neue Anfrage") }
                    }
                }
                items(b.requests.size) { i ->
                    Card(shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(containerColor = Color.White), modifier = Modifier.fillMaxWidth()) {
                        BriefingRequestCard(b.requests[i], answerDrafts, scope, prefs, isLoading, errorMsg, members, showMemberPicker, briefing, selectedSlot, checkFirst,
                            checkLast, coffeeMini, subTab, wbChecklist, wbProfile, wbAvailMode, wbCustomHours, wbChannel, wbBoundaryNote, teamWellbeing)
                    }
                }
                item {
                    val cfg = coffeeMini.value.config
                    SectionCard("☕ Saeco: ${when (cfg.effectiveStatus) { "locked" -> "GESPERRT"; "ready" -> "Bereit"; else -> cfg.effectiveStatus }}") {
                        cfg.lockReason?.let { Text("Sperrgrund: $it", fontSize = 12.sp) }
                        Text("Offene Störungen: ${coffeeMini.value.openFaults.size}", fontSize = 12.sp)
                        coffeeMini.value.consumables.filter { it.status != "ok" }.forEach { c ->
                            Text("Nachkaufen: ${c.localizedName(langCode)} (${c.status})", fontSize = 12.sp, color = Color(0xFFB45309))
                        }
                        TextButton(onClick = { navigate("COFFEE") }) { Text("Zur Saeco") }
                    }
                }
            }
            BriefingSubTab.SHOPPING -> {
                item {
                    SectionCard("Einkaufsliste") {
                        OutlinedTextField(value = newShopItem.value, onValueChange = { newShopItem.value = it }, label = { Text("Was fehlt?") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                        LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            items(shopCategories.size) { i ->
                                val (value, label) = shopCategories[i]
                                FilterChip(selected = newShopCat.value == value, onClick = { newShopCat.value = value }, label = { Text(label, fontSize = 12.sp) })
                            }
                        }
                        Button(onClick = {
                            scope.launch {
                                addShoppingItemAndReload(prefs, newShopItem, newShopCat, scope, isLoading, errorMsg, members, showMemberPicker, briefing, selectedSlot, checkFirst,
                                    checkLast, coffeeMini, subTab, wbChecklist, wbProfile, wbAvailMode, wbCustomHours, wbChannel, wbBoundaryNote, teamWellbeing)
                            }
                        }) { Text("Hinzufügen") }
                    }
                }
                items(b.shoppingList.size) { i ->
                    val shop = b.shoppingList[i]
                    val toggle = ToggleShoppingItemAction(scope, shop, prefs, isLoading, errorMsg, members, showMemberPicker, briefing, selectedSlot, checkFirst,
                        checkLast, coffeeMini, subTab, wbChecklist, wbProfile, wbAvailMode, wbCustomHours, wbChannel, wbBoundaryNote, teamWellbeing)
                    CheckRow("${shop.itemName} · ${shop.category}" + (shop.quantityHint?.let { " · $it" } ?: "") +
                        (if (shop.addedByName.isNotBlank()) " (${shop.addedByName})" else ""), shop.status != "open", toggle)
                }
            }
            BriefingSubTab.CONTACTS -> items(b.emergencyContacts.size) { i ->
                val c = b.emergencyContacts[i]
                SectionCard(if (isPL) c.rolePl else c.roleDe) {
                    Text("📞 ${c.phone}", fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    if (c.note.isNotBlank()) Text(c.note, fontSize = 12.sp)
                }
            }
            BriefingSubTab.WELLBEING -> {
                item { Text("Meine Erreichbarkeit", fontSize = 15.sp, fontWeight = FontWeight.Bold) }
                item {
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        items(availModes.size) { i -> ChipListItem(availModes, wbAvailMode).invoke(this, i) }
                    }
                }
                item {
                    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        if (wbAvailMode.value == "custom_hours") {
                            OutlinedTextField(value = wbCustomHours.value, onValueChange = { wbCustomHours.value = it }, label = { Text("Meine Zeiten") }, modifier = Modifier.fillMaxWidth())
                        }
                        OutlinedTextField(value = wbChannel.value, onValueChange = { wbChannel.value = it }, label = { Text("Bevorzugter Kanal") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                        OutlinedTextField(value = wbBoundaryNote.value, onValueChange = { wbBoundaryNote.value = it }, label = { Text("Meine Grenzen / Hinweis ans Team") }, modifier = Modifier.fillMaxWidth())
                        val keys = wbChecklistItems + wbChecklist.keys.filter { k -> wbChecklistItems.none { it.first == k } }.map { it to it }
                        keys.forEach { (key, label) ->
                            CheckRow(label, wbChecklist[key] == true) { wbChecklist[key] = wbChecklist[key] != true }
                        }
                        Button(onClick = {
                            scope.launch {
                                BriefingCoffeeApiClient.saveMyWellbeing(wbAvailMode.value, wbCustomHours.value.ifBlank { null }, wbChannel.value, wbBoundaryNote.value.ifBlank { null },
                                    wbChecklist.toMap(), prefs.memberId, prefs.memberCode)
                                    .onSuccess {
                                        wbProfile.value = it
                                        Toast.makeText(context, "Wellbeing-Profil gespeichert", Toast.LENGTH_SHORT).show()
                                    }
                                    .onFailure { errorMsg.value = "Fehler: ${it.message}" }
                            }
                        }) { Text("Speichern") }
                    }
                }
                if (canManage && teamWellbeing.value.isNotEmpty()) {
                    val team = teamWellbeing.value
                    item { Text("Team-Wellbeing", fontSize = 15.sp, fontWeight = FontWeight.Bold) }
                    items(team.size, contentType = BriefingListContentType(BriefingListNoKey, team)) { i -> MemberCardItem(team).invoke(this, i) }
                }
            }
        }
    }

    if (showMemberPicker.value) {
        val list = members.value
        AlertDialog(
            onDismissRequest = { showMemberPicker.value = false },
            title = { Text("Wer nutzt die App?") },
            text = {
                LazyColumn(modifier = Modifier.heightIn(max = 360.dp)) {
                    items(list.size) { i ->
                        BriefingScreenItemContent(list, prefs, scope, showMemberPicker, isLoading, errorMsg, members, briefing, selectedSlot, checkFirst, checkLast,
                            coffeeMini, subTab, wbChecklist, wbProfile, wbAvailMode, wbCustomHours, wbChannel, wbBoundaryNote, teamWellbeing)
                            .invoke(this, i, currentComposer, 0)
                    }
                }
            },
            confirmButton = { TextButton(onClick = { showMemberPicker.value = false }) { Text("Schließen") } },
        )
    }

    if (showCreateRequestDialog.value) {
        AlertDialog(
            onDismissRequest = { showCreateRequestDialog.value = false },
            title = { Text("Neue Anfrage an die nächste Schicht") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    ChoiceChips(requestKinds, newReqKind)
                    ChoiceChips(requestPriorities, newReqPriority)
                    OutlinedTextField(value = newReqTitle.value, onValueChange = { newReqTitle.value = it }, label = { Text("Titel") }, singleLine = true, modifier = Modifier.fillMaxWidth())
                    OutlinedTextField(value = newReqDetails.value, onValueChange = { newReqDetails.value = it }, label = { Text("Details") }, modifier = Modifier.fillMaxWidth())
                }
            },
            confirmButton = {
                Button(onClick = {
                    scope.launch {
                        BriefingCreateRequestAction(prefs, newReqKind, newReqPriority, newReqTitle, newReqDetails, context, showCreateRequestDialog, scope, isLoading,
                            errorMsg, members, showMemberPicker, briefing, selectedSlot, checkFirst, checkLast, coffeeMini, subTab, wbChecklist, wbProfile,
                            wbAvailMode, wbCustomHours, wbChannel, wbBoundaryNote, teamWellbeing).invoke(this)
                    }
                }) { Text("Einstellen") }
            },
            dismissButton = { TextButton(onClick = { showCreateRequestDialog.value = false }) { Text("Abbrechen") } },
        )
    }
}
