/*
 * Builds the home screen from a set of remembered MutableState holders that a one-time
 * LaunchedEffect fills from ApiClient (members, today's roster, the open cash session) and that
 * buttons, helper action classes and dialogs write back into. The list is composed first; the
 * member picker, CashStartDialog and TakeoverDialog are composed after it and appear only while
 * their flags are true. Starting a shift goes through SelectShiftAndShowCashDialog with
 * selectedShift and showCashDialog, and CashStartDialog reads that shift. Opening or taking over a
 * register stores the session id in prefs, and the card then compares that id against the loaded
 * session.
 */
package org.lorriza.team.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.lorriza.team.data.ApiClient
import org.lorriza.team.data.CashSession
import org.lorriza.team.data.EventItem
import org.lorriza.team.data.ShiftItem
import org.lorriza.team.data.TeamDatabaseHelper
import org.lorriza.team.data.TeamMember
import org.lorriza.team.data.TeamPreferences
import org.lorriza.team.notifications.scheduleShiftEndReminder
import org.lorriza.team.ui.LocalContext
import org.lorriza.team.ui.Toast
import org.lorriza.team.ui.theme.LorriZaRed
import org.lorriza.team.ui.theme.TextPrimary
import org.lorriza.team.ui.theme.TextSecondary

/**
 * Formats the device's current date in its default time zone. It serves as the date of ad-hoc
 * shifts and of new cash sessions.
 */
private fun today(): String = SimpleDateFormat("yyyy-MM-dd", Locale.GERMANY).format(Date())
/**
 * Gives the 24-hour start time, e.g. "09:05", for ad-hoc shifts and new cash sessions.
 */
private fun nowTime(): String = SimpleDateFormat("HH:mm", Locale.GERMANY).format(Date())
/**
 * Divides cents by 100.0 and prints two decimals with the German decimal comma, e.g. 1250 gives
 * "12,50" and 5 gives "0,05".
 */
private fun euro(cents: Int): String = "%.2f".format(Locale.GERMANY, cents / 100.0)

/**
 * Home screen: who uses the app, the ways to Briefing and Saeco, the open cash session, today's
 * shifts and events, and the start of a shift with or without the cash register.
 */
@Composable
fun ShiftStartScreen(prefs: TeamPreferences, db: TeamDatabaseHelper, navigate: (String) -> Unit) {
    // Used for every Toast here and passed on to the shift-end reminder.
    val context = LocalContext.current
    // Coroutines launched from the dialog buttons run in this scope, which Compose cancels when
    // the screen leaves composition.
    val scope = rememberCoroutineScope()
    // These holders survive recomposition and are passed by reference to the action classes and
    // dialogs, so a write there recomposes this screen.
    val todayShifts = remember { mutableStateOf<List<ShiftItem>>(emptyList()) }
    val todayEvents = remember { mutableStateOf<List<EventItem>>(emptyList()) }
    val allMembers = remember { mutableStateOf<List<TeamMember>>(emptyList()) }
    // The picker opens by itself on first show when no member is stored in the preferences.
    val showMemberPicker = remember { mutableStateOf(prefs.memberName == null) }
    val selectedShift = remember { mutableStateOf<ShiftItem?>(null) }
    val showCashDialog = remember { mutableStateOf(false) }
    val isLoading = remember { mutableStateOf(false) }
    val activeSession = remember { mutableStateOf<CashSession?>(null) }
    val showTakeover = remember { mutableStateOf(false) }
    val showAdHoc = remember { mutableStateOf(false) }
    // Raw text of the ad-hoc end field; closing the row does not clear it, so reopening shows the
    // last entry.
    val adHocEnd = remember { mutableStateOf("") }

    // Keyed on Unit, so it runs once per entry into composition and not on recomposition. The
    // three requests run one after another, and the bar stays until the last has returned.
    LaunchedEffect(Unit) {
        isLoading.value = true
        // A failed member fetch is silent and leaves the picker list empty.
        ApiClient.fetchMembers().onSuccess { allMembers.value = it }
        // loadTodayRoster falls back to the shifts-only request, so this Toast appears only when
        // both requests fail.
        loadTodayRoster(todayShifts, todayEvents).onFailure {
            Toast.makeText(context, "Schichten konnten nicht geladen werden: ${it.message}", Toast.LENGTH_LONG).show()
        }
        // Any open session is shown here, not only the one stored in the preferences; whether it
        // is ours is decided by sessionIsMine.
        ApiClient.fetchActiveCashSession().onSuccess { activeSession.value = it }
        isLoading.value = false
    }

    // Read here so that closing the picker recomposes the screen with the newly chosen member.
    val pickerOpen = showMemberPicker.value
    // A null name means no member has been chosen; it hides the own-shifts card and empties
    // myShifts.
    val me = prefs.memberName
    val session = activeSession.value
    // Both the stored session id and the volunteer name must match, e.g. session 7 with stored id
    // 7 but volunteer "Anna" while the app user is "Ben" counts as someone else's and offers
    // takeover.
    val sessionIsMine = session != null && session.id == prefs.activeSessionId && session.volunteerName == me
    val shifts = todayShifts.value
    val events = todayEvents.value
    val myShifts = shifts.filter { me != null && it.memberName == me }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Shown while the initial load, a slot signup or a cash-session start is running.
        if (isLoading.value) item { LinearProgressIndicator(modifier = Modifier.fillMaxWidth()) }
        item {
            TextButton(onClick = { showMemberPicker.value = true }) {
                Text(if (me != null) "Angemeldet: $me" else "Mitglied wählen", fontWeight = FontWeight.Bold)
            }
        }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = { navigate("BRIEFING") }, modifier = Modifier.weight(1f), content = ComposableSingletons.briefingButtonContent)
                Button(onClick = { navigate("COFFEE") }, modifier = Modifier.weight(1f), content = ComposableSingletons.coffeeButtonContent)
            }
        }
        // With our own session the card leads to the register; otherwise it offers takeover.
        if (session != null) item {
            Card(colors = CardDefaults.cardColors(containerColor = Color(0xFFFEF2F2)), shape = RoundedCornerShape(14.dp)) {
                Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text("Kasse geöffnet: ${session.volunteerName}", fontWeight = FontWeight.Bold, fontSize = 15.sp)
                    Text("seit ${session.startTime} Uhr · Anfangsbestand ${euro(session.openingFloatCents)} €", color = TextSecondary, fontSize = 13.sp)
                    if (sessionIsMine) {
                        Button(onClick = { navigate("KASSE") }, colors = ButtonDefaults.buttonColors(containerColor = LorriZaRed), content = ComposableSingletons.toCashButtonContent)
                    } else {
                        OutlinedButton(onClick = { showTakeover.value = true }, content = ComposableSingletons.takeoverButtonContent)
                    }
                }
            }
        }
        // With no shift of this member today, the card offers only an immediate ad-hoc start.
        if (me != null) item {
            Card(colors = CardDefaults.cardColors(containerColor = Color(0xFFFFFBEB)), shape = RoundedCornerShape(14.dp)) {
                Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    if (myShifts.isEmpty()) {
                        Button(onClick = { showAdHoc.value = true }, content = ComposableSingletons.adHocNowButtonContent)
                    }
                    myShifts.forEach { shift ->
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            Surface(shape = RoundedCornerShape(6.dp), color = Color(0xFFFEF3C7), content = ComposableSingletons.ownShiftBadge)
                            // Null parts are dropped, e.g. "10:00–14:00 · Theke", just "Theke", or
                            // an empty text when both are null.
                            Text(listOfNotNull(shift.timeRange, shift.slotRole).joinToString(" · "), modifier = Modifier.weight(1f), fontSize = 14.sp)
                            // An open register of someone else is taken over rather than a second one opened.
                            if (session != null && !sessionIsMine) {
                                Button(onClick = { showTakeover.value = true }, content = ComposableSingletons.takeOverShiftButtonContent)
                            } else {
                                Button(onClick = SelectShiftAndShowCashDialog(shift, selectedShift, showCashDialog), content = ComposableSingletons.startShiftButtonContent)
                            }
                        }
                    }
                }
            }
        }
        item { Text("Heutige Café-Schichten", color = TextPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold) }
        if (shifts.isEmpty()) {
            item(content = ComposableSingletons.noCafeShiftsText)
        } else {
            // ShiftListItem receives the whole list and the index and renders one row per shift.
            items(shifts.size) { i -> ShiftListItem(shifts, prefs, selectedShift, showCashDialog).invoke(this, i) }
        }
        item { OutlinedButton(onClick = { showAdHoc.value = true }, modifier = Modifier.fillMaxWidth(), content = ComposableSingletons.adHocShiftButtonContent) }
        // Inline row where an ad-hoc shift is given an end time before it starts.
        if (showAdHoc.value) item {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = adHocEnd.value,
                    onValueChange = { adHocEnd.value = it },
                    label = { Text("Schichtende (HH:mm)") },
                    singleLine = true,
                    modifier = Modifier.weight(1f),
                )
                // The ad-hoc shift gets id 0, which CashStartDialog turns into no shift id. The
                // end text is only trimmed, so "  18:30 " becomes "18:30" and a blank field
                // becomes null; the member name falls back to "" when none is chosen.
                Button(onClick = {
                    val shift = ShiftItem(
                        id = 0, date = today(), timeSlot = "Ad-hoc", startTime = nowTime(),
                        endTime = adHocEnd.value.trim().ifBlank { null }, memberName = me ?: "",
                    )
                    showAdHoc.value = false
                    SelectShiftAndShowCashDialog(shift, selectedShift, showCashDialog).invoke()
                }, content = ComposableSingletons.adHocStartButtonContent)
            }
        }
        // The events header and cards appear only when the roster returned events; each card
        // receives the shared state holders.
        if (events.isNotEmpty()) {
            item(content = ComposableSingletons.eventsHeader)
            items(events.size) { i ->
                EventItemCard(
                    events, prefs, context, scope, db, todayShifts, selectedShift, showCashDialog,
                    showMemberPicker, allMembers, isLoading, todayEvents
                ).invoke(this, i, currentComposer, 0)
            }
        }
    }

    // Uses the value read before the list, so closing the picker also recomposes the screen with
    // the new member. If the member fetch failed, the list is empty and only the close button
    // remains.
    if (pickerOpen) {
        val members = allMembers.value
        AlertDialog(
            onDismissRequest = { showMemberPicker.value = false },
            title = ComposableSingletons.memberPickerTitle,
            text = {
                LazyColumn {
                    items(members.size) { i ->
                        MemberRowItemContent(members, prefs, context, showMemberPicker).invoke(this, i, currentComposer, 0)
                    }
                }
            },
            confirmButton = { TextButton(onClick = { showMemberPicker.value = false }, content = ComposableSingletons.closeButtonContent) },
        )
    }
    // The shift may be null; the dialog then shows no shift line and sends no shift data.
    if (showCashDialog.value) {
        CashStartDialog(prefs, context, scope, selectedShift.value, showCashDialog, isLoading, navigate)
    }
    // Needs a session as well as the flag. If the session turns null, the dialog hides, but the
    // flag stays set and the dialog returns when a session is loaded again.
    if (showTakeover.value && session != null) {
        TakeoverDialog(prefs, context, scope, session, showTakeover, showMemberPicker, activeSession)
    }
}

/** Start of a shift: with the cash register (a new session with its opening float) or without. */
@Composable
private fun CashStartDialog(
    prefs: TeamPreferences,
    context: Any?,
    scope: CoroutineScope,
    shift: ShiftItem?,
    showCashDialog: MutableState<Boolean>,
    isLoading: MutableState<Boolean>,
    navigate: (String) -> Unit,
) {
    // Remembered inside the dialog, so each opening starts with an empty field.
    val floatText = remember { mutableStateOf("") }
    LaunchedEffect(Unit) {
        // Prefills the last known float, e.g. 5000 cents shows "50,00". If it returns after the
        // user has typed, it overwrites the typed text.
        ApiClient.fetchLatestFloat().onSuccess { floatText.value = euro(it) }
    }
    // Recomputed on each keystroke; null disables the confirm button below.
    val floatCents = parseEuroCents(floatText.value)
    AlertDialog(
        onDismissRequest = { showCashDialog.value = false },
        icon = ComposableSingletons.cashDialogIcon,
        title = ComposableSingletons.cashDialogTitle,
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Shows whose shift and which time range the register is opened for.
                if (shift != null) Text("${shift.memberName} · ${shift.timeRange}", color = TextSecondary)
                OutlinedTextField(
                    value = floatText.value,
                    onValueChange = { floatText.value = it },
                    label = ComposableSingletons.openingFloatLabel,
                    singleLine = true,
                )
            }
        },
        confirmButton = {
            Button(
                onClick = {
                    scope.launch {
                        // Shows the progress bar on the home screen behind the dialog while the
                        // request runs.
                        isLoading.value = true
                        // A shift id is sent only when positive, so ad-hoc shifts (id 0) go
                        // without one. The name prefers the stored member, then the shift's
                        // member, then "".
                        ApiClient.startCashSession(
                            shift?.id?.takeIf { it > 0 },
                            prefs.memberName ?: shift?.memberName ?: "",
                            today(),
                            nowTime(),
                            floatCents ?: 0,
                        ).onSuccess { sessionId ->
                            prefs.activeSessionId = sessionId
                            // The id returned by the server is stored first, so the home card's id
                            // check matches this session on the way back.
                            prefs.setCashActive(true)
                            // Schedules with the shift's end time, which is null for shifts
                            // without one.
                            scheduleShiftEndReminder(context, shift?.endTime)
                            showCashDialog.value = false
                            navigate("KASSE")
                        }.onFailure {
                            // On failure the dialog stays open, so the user can retry or start
                            // without the register.
                            Toast.makeText(context, "Kasse konnte nicht geöffnet werden: ${it.message}", Toast.LENGTH_LONG).show()
                        }
                        // Runs after either outcome, so the bar never stays on after a response.
                        isLoading.value = false
                    }
                },
                enabled = floatCents != null,
                colors = ButtonDefaults.buttonColors(containerColor = LorriZaRed),
                content = ComposableSingletons.takeCashButtonContent,
            )
        },
        dismissButton = {
            TextButton(
                onClick = {
                    scheduleShiftEndReminder(context, shift?.endTime)
                    showCashDialog.value = false
                    Toast.makeText(context, "Schicht ohne Kasse gestartet", Toast.LENGTH_SHORT).show()
                },
                content = ComposableSingletons.startWithoutCashButtonContent,
            )
        },
    )
}

/** Handover of the open cash session to the member using the app, with an optional note. */
@Composable
private fun TakeoverDialog(
    prefs: TeamPreferences,
    context: Any?,
    scope: CoroutineScope,
    session: CashSession,
    showTakeover: MutableState<Boolean>,
    showMemberPicker: MutableState<Boolean>,
    activeSession: MutableState<CashSession?>,
) {
    // Remembered inside the dialog, so each takeover starts with an empty note.
    val note = remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = { showTakeover.value = false },
        icon = ComposableSingletons.takeoverDialogIcon,
        title = { Text("Kasse von ${session.volunteerName} übernehmen?", fontSize = 18.sp, fontWeight = FontWeight.Bold) },
        text = {
            OutlinedTextField(
                value = note.value,
                onValueChange = { note.value = it },
                label = ComposableSingletons.takeoverNoteLabel,
                placeholder = ComposableSingletons.takeoverNotePlaceholder,
            )
        },
        confirmButton = {
            Button(
                onClick = {
                    val name = prefs.memberName
                    if (name == null) {
                        // Without a member the picker opens; the takeover dialog stays open behind
                        // it and can be confirmed once a member is chosen.
                        showMemberPicker.value = true
                    } else {
                        scope.launch {
                            // A blank or whitespace-only note is sent as null.
                            ApiClient.transferCashSession(session.id, name, note.value.trim().ifBlank { null })
                                .onSuccess {
                                    // Stores the taken-over id so the id check in sessionIsMine
                                    // passes; the name check depends on the reloaded session.
                                    prefs.activeSessionId = session.id
                                    prefs.setCashActive(true)
                                    showTakeover.value = false
                                    // Reloads the open session so the card switches to the
                                    // register button; a failed reload is silent and keeps the old
                                    // session.
                                    ApiClient.fetchActiveCashSession().onSuccess { activeSession.value = it }
                                }
                                .onFailure {
                                    // The dialog stays open with the note kept, so the handover
                                    // can be retried.
                                    Toast.makeText(context, "Übergabe fehlgeschlagen: ${it.message}", Toast.LENGTH_LONG).show()
                                }
                        }
                    }
                },
                colors = ButtonDefaults.buttonColors(containerColor = LorriZaRed),
                content = ComposableSingletons.takeoverConfirmButtonContent,
            )
        },
        dismissButton = { TextButton(onClick = { showTakeover.value = false }, content = ComposableSingletons.takeoverCancelButtonContent) },
    )
}
