/*
 * Drives the shared coffee machine workflow: check-in, check-out, weekly maintenance, descaling,
 * consumables, admin settings and fault reports. One status object fetched from the server feeds
 * every section. reloadCoffeeMachine refreshes it and toggles the loading flag, and the
 * submissions shown here end with a reload after success. The sub-tab state decides which single
 * section the list shows. The admin tab is offered only when the local member data or the loaded
 * status marks the member as maintenance admin. Each section and the fault dialog keep separate
 * remembered form states, and the fault dialog states are also handed to the check-in and
 * check-out submissions.
 */
package org.lorriza.team.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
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
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.lorriza.team.data.BriefingCoffeeApiClient
import org.lorriza.team.data.CoffeeConsumableItem
import org.lorriza.team.data.CoffeeIntervalDue
import org.lorriza.team.data.CoffeeMachineConfigData
import org.lorriza.team.data.CoffeeSafetyValidator
import org.lorriza.team.data.CoffeeStatusData
import org.lorriza.team.data.TeamPreferences
import org.lorriza.team.ui.LocalContext
import org.lorriza.team.ui.Toast
import org.lorriza.team.ui.theme.TextSecondary

// ── Zustand des Störungsdialogs ─────────────────────────────
fun readFaultSymptom(state: MutableState<String>): String = state.value
/**
 * These helpers only read or write the given state. The fault dialog uses them for its
 * description, lock switch and visibility instead of touching value directly.
 */
fun setFaultSymptom(state: MutableState<String>, value: String) { state.value = value }
fun readFaultDesc(state: MutableState<String>): String = state.value
fun setFaultDesc(state: MutableState<String>, value: String) { state.value = value }
fun readFaultLockMachine(state: MutableState<Boolean>): Boolean = state.value
fun setFaultLockMachine(state: MutableState<Boolean>, value: Boolean) { state.value = value }
fun setShowFaultDialog(state: MutableState<Boolean>, value: Boolean) { state.value = value }

/** Der Saeco-Status vor dem ersten Laden. */
private val emptyCoffeeStatus = CoffeeStatusData(
    isMaintenanceAdmin = false,
    config = CoffeeMachineConfigData(),
    weeklyInterval = CoffeeIntervalDue(7, null, 0, "due"),
    monthlyInterval = CoffeeIntervalDue(30, null, 0, "due"),
    descalingInterval = CoffeeIntervalDue(90, null, 0, "due"),
    openFaults = emptyList(),
    consumables = emptyList(),
    redFlagSymptoms = emptyList(),
)

/** Lädt den Saeco-Status im [scope] neu; ein Fehler landet in [errorMsg]. */
fun reloadCoffeeMachine(
    scope: CoroutineScope,
    isLoading: MutableState<Boolean>,
    errorMsg: MutableState<String>,
    prefs: TeamPreferences,
    status: MutableState<CoffeeStatusData>,
) {
    // Returns at once. The launched coroutine sets the loading flag, then on success replaces the
    // whole status and clears the error. On failure it keeps the old status and stores the
    // message, or "Fehler" when there is none.
    scope.launch {
        isLoading.value = true
        BriefingCoffeeApiClient.fetchCoffeeStatus(prefs.memberId, prefs.memberCode)
            .onSuccess { status.value = it; errorMsg.value = "" }
            .onFailure { e -> errorMsg.value = e.message ?: "Fehler" }
        // Reached after both outcomes, so the "Lade…" line always disappears again.
        isLoading.value = false
    }
}

/** Setzt den Vorratsstatus [s] eines Verbrauchsmaterials und lädt danach den Status neu. */
fun coffeeChipClick(
    s: String,
    scope: CoroutineScope,
    item: CoffeeConsumableItem,
    prefs: TeamPreferences,
    isLoadingState: MutableState<Boolean>,
    errorMsgState: MutableState<String>,
    statusState: MutableState<CoffeeStatusData>,
): () -> Unit = {
    scope.launch {
        // Nothing is sent until the returned lambda is invoked. The reload runs only after a
        // successful update, while a failure keeps the shown status and only sets the error text.
        BriefingCoffeeApiClient.updateCoffeeConsumable(item.id, s, prefs.memberId, prefs.memberCode)
            .onSuccess { reloadCoffeeMachine(scope, isLoadingState, errorMsgState, prefs, statusState) }
            .onFailure { e -> errorMsgState.value = e.message ?: "Fehler" }
    }
}

/**
 * Gives text such as "Wochenwartung (alle 7 Tage): in 3 Tagen". Zero or negative remaining days
 * both read "FÄLLIG".
 */
private fun intervalText(label: String, iv: CoffeeIntervalDue): String =
    "$label (alle ${iv.intervalDays} Tage): " + if (iv.daysRemaining > 0) "in ${iv.daysRemaining} Tagen" else "FÄLLIG"

@Composable
private fun CheckRow(label: String, state: MutableState<Boolean>) {
    // The whole row is toggleable and the checkbox has no handler of its own. A tap anywhere in
    // the row therefore flips the state exactly once, and the row acts as a single control.
    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.toggleable(value = state.value, onValueChange = { state.value = it })) {
        Checkbox(checked = state.value, onCheckedChange = null)
        Text(label, fontSize = 13.sp)
    }
}

@Composable
private fun SwitchRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    // Same pattern as CheckRow, except that the state stays with the caller, which receives the
    // new value through onChange.
    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.toggleable(value = checked, onValueChange = onChange)) {
        Switch(checked = checked, onCheckedChange = null)
        Spacer(Modifier.padding(4.dp))
        Text(label, fontSize = 13.sp)
    }
}

@Composable
fun CoffeeMachineScreen(prefs: TeamPreferences, navigate: (String) -> Unit) {
    // Toasts after a network call need the main thread.
    val scope = rememberCoroutineScope { Dispatchers.Main }
    // When no context is available, Unit is passed on in its place, typed Any, to the Toast calls
    // and the submission helpers.
    val context: Any = LocalContext.current ?: Unit
    // The language choice is local to this screen and starts as German each time the screen is
    // composed anew. isPL is derived from it for the tab chips and the symptom rows, and the
    // consumable rows get lang itself.
    val lang = remember { mutableStateOf(AppLanguage.DE) }
    // Until the first load succeeds, the screen shows this empty status, with no faults,
    // consumables or symptoms.
    val status = remember { mutableStateOf(emptyCoffeeStatus) }
    val isLoading = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf("") }
    val subTab = remember { mutableStateOf(CoffeeSubTab.CHECKIN) }
    // Check-in
    val ciDisplay = remember { mutableStateOf("ok") }
    val ciVisual = remember { mutableStateOf(false) }
    val ciWater = remember { mutableStateOf(false) }
    val ciBeans = remember { mutableStateOf(false) }
    val ciCup = remember { mutableStateOf(false) }
    val ciNotes = remember { mutableStateOf("") }
    // Check-out
    val coHealth = remember { mutableStateOf(true) }
    val coGrounds = remember { mutableStateOf(false) }
    val coWater = remember { mutableStateOf(false) }
    val coMilk = remember { mutableStateOf(false) }
    val coWipe = remember { mutableStateOf(false) }
    val coPowerOff = remember { mutableStateOf(false) }
    val coNotes = remember { mutableStateOf("") }
    // Wochenwartung
    val wkBrewGroup = remember { mutableStateOf(false) }
    val wkInterior = remember { mutableStateOf(false) }
    val wkMilk = remember { mutableStateOf(false) }
    // Entkalken
    val dcReal = remember { mutableStateOf(false) }
    val dcNoForbidden = remember { mutableStateOf(false) }
    val dcLarge = remember { mutableStateOf(false) }
    val dcAgent = remember { mutableStateOf("") }
    val dcMsg = remember { mutableStateOf("") }
    // Störungsdialog
    val showFaultDialog = remember { mutableStateOf(false) }
    val faultSymptom = remember { mutableStateOf("") }
    val faultDesc = remember { mutableStateOf("") }
    val faultLockMachine = remember { mutableStateOf(false) }

    // Performs the initial load once per entry into composition. reload is the same call wrapped
    // as a lambda for the submission helpers.
    LaunchedEffect(Unit) { reloadCoffeeMachine(scope, isLoading, errorMsg, prefs, status) }
    val reload: () -> Unit = { reloadCoffeeMachine(scope, isLoading, errorMsg, prefs, status) }

    val st = status.value
    val cfg = st.config
    val isPL = lang.value == AppLanguage.PL
    // Either source grants admin rights: the local member data checked by the validator, or the
    // flag in the last loaded status.
    val isAdmin = CoffeeSafetyValidator.isMaintenanceAdmin(prefs.memberSphere, prefs.canMaintainCoffee) || st.isMaintenanceAdmin
    // Keeps the enum's declaration order and drops only ADMIN for non-admins.
    val tabs = CoffeeSubTab.entries.filter { it != CoffeeSubTab.ADMIN || isAdmin }

    LazyColumn(
        modifier = Modifier.fillMaxSize().testTag("coffee_list"),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                Text("☕ ${cfg.machineModel}", fontSize = 18.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                AppLanguage.entries.forEach { l ->
                    FilterChip(selected = lang.value == l, onClick = { lang.value = l }, label = { Text(l.name) })
                }
            }
        }
        item {
            // The card colours and status text follow effectiveStatus, not status. Only "locked"
            // switches to the warning colours.
            val locked = cfg.effectiveStatus == "locked"
            Card(
                shape = RoundedCornerShape(14.dp),
                colors = CardDefaults.cardColors(if (locked) Color(0xFFFEF2F2) else Color(0xFFF0FDF4)),
                modifier = Modifier.fillMaxWidth(),
            ) {
                Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // The three known codes get German labels; any other code is shown exactly as
                    // it arrives.
                    val label = when (cfg.effectiveStatus) { "locked" -> "GESPERRT"; "ready" -> "Bereit"; "fault" -> "Störung offen"; else -> cfg.effectiveStatus }
                    Text("Status: $label", fontWeight = FontWeight.Bold, color = if (locked) Color(0xFF991B1B) else Color(0xFF166534))
                    // This line is shown only when the config carries a lock reason.
                    cfg.lockReason?.let { Text("Sperrgrund: $it", fontSize = 12.sp) }
                    Text(intervalText("Wochenwartung", st.weeklyInterval), fontSize = 12.sp)
                    Text(intervalText("Monatswartung", st.monthlyInterval), fontSize = 12.sp)
                    Text(intervalText("Entkalken", st.descalingInterval), fontSize = 12.sp)
                    if (isLoading.value) Text("Lade…", fontSize = 11.sp, color = TextSecondary)
                    // The fault dialog can be opened from every sub-tab, because this card sits
                    // above the tab-specific content.
                    Button(
                        onClick = { setShowFaultDialog(showFaultDialog, true) },
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFDC2626)),
                    ) { Text("Störung melden") }
                }
            }
        }
        // The error line is emitted as its own list item only while there is non-blank text.
        if (errorMsg.value.isNotBlank()) {
            item { Text(errorMsg.value, color = Color(0xFFDC2626), fontSize = 12.sp) }
        }
        item {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Each chip is built by SubTabItemsContent for index i of the filtered tab list,
                // with subTab as the selection state.
                items(tabs.size) { i -> SubTabItemsContent(tabs, subTab, isPL).invoke(this, i, currentComposer, 0) }
            }
        }
        // Only the selected sub-tab adds items to the list. The form states of the other tabs stay
        // remembered, so switching back keeps their entries.
        when (subTab.value) {
            CoffeeSubTab.CHECKIN -> item {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text("Display-Anzeige", fontWeight = FontWeight.Bold)
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // The first value of each pair is what gets stored in ciDisplay and sent;
                        // the second is only the chip text.
                        listOf("ok" to "OK", "descale" to "Entkalken-Hinweis", "error" to "Fehlermeldung").forEach { (code, text) ->
                            FilterChip(selected = ciDisplay.value == code, onClick = { ciDisplay.value = code }, label = { Text(text) })
                        }
                    }
                    CheckRow("Sichtprüfung ohne Auffälligkeiten", ciVisual)
                    CheckRow("Wassertank frisch gefüllt", ciWater)
                    CheckRow("Bohnen aufgefüllt", ciBeans)
                    CheckRow("Testbezug in Ordnung", ciCup)
                    OutlinedTextField(value = ciNotes.value, onValueChange = { ciNotes.value = it }, label = { Text("Notizen") }, modifier = Modifier.fillMaxWidth())
                    Button(onClick = {
                        scope.launch {
                            // Besides the form values, this call receives the fault dialog's
                            // symptom, lock and visibility states and the reload lambda.
                            submitCoffeeCheckin(context, prefs, ciDisplay.value, ciVisual.value, ciWater.value, ciBeans.value, ciCup.value, ciNotes.value,
                                faultSymptom, faultLockMachine, showFaultDialog, reload)
                        }
                    }) { Text("Check-In speichern") }
                }
            }
            CoffeeSubTab.CHECKOUT -> item {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // Starts as true, unlike the other check-out items, which start unchecked.
                    SwitchRow("Maschine läuft einwandfrei", coHealth.value) { coHealth.value = it }
                    CheckRow("Trester bei eingeschalteter Maschine geleert", coGrounds)
                    CheckRow("Wassertank geleert", coWater)
                    CheckRow("Milchsystem gereinigt", coMilk)
                    CheckRow("Maschine abgewischt", coWipe)
                    CheckRow("Maschine ausgeschaltet", coPowerOff)
                    OutlinedTextField(value = coNotes.value, onValueChange = { coNotes.value = it }, label = { Text("Notizen") }, modifier = Modifier.fillMaxWidth())
                    Button(onClick = {
                        scope.launch {
                            // Same hand-over as for check-in: form values plus fault dialog states
                            // and reload.
                            submitCoffeeCheckout(context, coHealth.value, prefs, coGrounds.value, coWater.value, coMilk.value, coWipe.value, coPowerOff.value,
                                coNotes.value, faultSymptom, faultLockMachine, showFaultDialog, reload)
                        }
                    }) { Text("Check-Out speichern") }
                }
            }
            CoffeeSubTab.MAINTENANCE -> item {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text("Wochenwartung", fontWeight = FontWeight.Bold)
                    CheckRow("Brühgruppe ausgespült", wkBrewGroup)
                    CheckRow("Innenraum gereinigt", wkInterior)
                    CheckRow("Milchsystem gereinigt", wkMilk)
                    // Only the three weekly checks and the reload lambda are passed along.
                    Button(onClick = {
                        scope.launch { submitCoffeeMaintenance(context, prefs, wkBrewGroup.value, wkInterior.value, wkMilk.value, reload) }
                    }) { Text("Wochenwartung protokollieren") }
                }
            }
            CoffeeSubTab.DESCALING -> item {
                // While the config flag is set, anyone who fails the combined admin check sees
                // only this notice instead of the form.
                if (cfg.descalingAdminOnly && !isAdmin) {
                    Text("Entkalken ist nur für Wartungs-Admins freigegeben.", fontSize = 13.sp)
                } else {
                    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        CheckRow("Echter Entkalker (z. B. Philips/Saeco CA6700)", dcReal)
                        CheckRow("Kein Essig, keine Zitronensäure, nicht nur Wasser", dcNoForbidden)
                        CheckRow("Großer Auffangbehälter steht bereit", dcLarge)
                        OutlinedTextField(value = dcAgent.value, onValueChange = { dcAgent.value = it }, label = { Text("Entkalkungsmittel") }, modifier = Modifier.fillMaxWidth())
                        if (dcMsg.value.isNotBlank()) Text(dcMsg.value, color = Color(0xFFDC2626), fontSize = 12.sp, fontWeight = FontWeight.Bold)
                        // validateDescaling returns an error message or null. Null is the only
                        // case that submits; any other result is shown, replacing the previous
                        // message, and a valid form clears it to an empty string before the
                        // request.
                        Button(onClick = {
                            val msg = CoffeeSafetyValidator.validateDescaling(dcReal.value, dcNoForbidden.value, dcLarge.value, dcAgent.value)
                            dcMsg.value = msg ?: ""
                            if (msg == null) {
                                scope.launch {
                                    // The agent name is sent trimmed, although validation received
                                    // the untrimmed text.
                                    BriefingCoffeeApiClient.submitCoffeeDescaling(dcReal.value, dcNoForbidden.value, dcLarge.value, dcAgent.value.trim(), null, prefs.memberId, prefs.memberCode)
                                        .onSuccess {
                                            // Success confirms with a toast and reloads the status
                                            // so the descaling interval is refreshed. A failure
                                            // only shows a long toast and leaves dcMsg as it is.
                                            Toast.makeText(context, "Entkalkung protokolliert!", Toast.LENGTH_SHORT).show()
                                            reload()
                                        }
                                        .onFailure { e -> Toast.makeText(context, e.message ?: "Fehler", Toast.LENGTH_LONG).show() }
                                }
                            }
                        }) { Text("Entkalkung protokollieren") }
                    }
                }
            }
            // One list item per consumable, built by ConsumableItemsContent with the states it
            // needs to update an item and reload the status.
            CoffeeSubTab.CONSUMABLES -> items(st.consumables.size) { i ->
                ConsumableItemsContent(st.consumables, lang, scope, prefs, isLoading, errorMsg, status).invoke(this, i, currentComposer, 0)
            }
            CoffeeSubTab.ADMIN -> item {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // The button label is chosen by cfg.status, while the status card above uses
                    // effectiveStatus.
                    Button(onClick = { scope.launch { ToggleCoffeeLock(cfg, prefs, scope, isLoading, errorMsg, status).invoke(this) } }) {
                        Text(if (cfg.status == "locked") "Maschine freigeben" else "Maschine sperren")
                    }
                    Text("Milchsystem", fontWeight = FontWeight.Bold)
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // Each chip is selected when milkSystemMode equals its code. A mode
                        // matching neither code leaves both chips unselected.
                        FilterChip(
                            selected = cfg.milkSystemMode == "external_locked",
                            onClick = { scope.launch { UpdateExternalLock(cfg, prefs, scope, isLoading, errorMsg, status).invoke(this) } },
                            label = { Text("Extern (intern gesperrt)") },
                        )
                        FilterChip(
                            selected = cfg.milkSystemMode == "internal_active",
                            onClick = { scope.launch { UpdateInternalActive(cfg, prefs, scope, isLoading, errorMsg, status).invoke(this) } },
                            label = { Text("Intern aktiv") },
                        )
                    }
                    // The switch shows descalingAdminOnly, and the tapped value is passed on as
                    // next.
                    SwitchRow("Entkalken nur durch Admin", cfg.descalingAdminOnly) { next ->
                        scope.launch { UpdateMilkSystemMode(cfg, next, prefs, scope, isLoading, errorMsg, status).invoke(this) }
                    }
                }
            }
        }
        // The heading and items appear only when there is at least one open fault, and the heading
        // shows their count.
        if (st.openFaults.isNotEmpty()) {
            item { Text("Offene Störungen (${st.openFaults.size})", fontWeight = FontWeight.Bold, color = Color(0xFF991B1B)) }
            items(st.openFaults.size) { i ->
                FaultItemsContent(st.openFaults, scope, prefs, context, isLoading, errorMsg, status).invoke(this, i, currentComposer, 0)
            }
        }
    }

    // Shown while the flag is true. Dismissing outside the dialog and the cancel button both clear
    // it through setShowFaultDialog.
    if (showFaultDialog.value) {
        AlertDialog(
            onDismissRequest = { setShowFaultDialog(showFaultDialog, false) },
            title = { Text("Störung melden") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // The nested lazy list needs a bounded height inside the dialog column, so at
                    // most 260 dp of symptoms are visible and the rest scroll.
                    LazyColumn(modifier = Modifier.heightIn(max = 260.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        // Each symptom row receives the selected-symptom state, the lock state and
                        // isPL along with the full symptom list.
                        items(st.redFlagSymptoms.size) { i ->
                            CoffeeMachineItemContent(st.redFlagSymptoms, faultSymptom, faultLockMachine, isPL).invoke(this, i)
                        }
                    }
                    OutlinedTextField(value = readFaultDesc(faultDesc), onValueChange = { setFaultDesc(faultDesc, it) }, label = { Text("Beschreibung") }, modifier = Modifier.fillMaxWidth())
                    // Reads and writes the lock flag through the helpers, keeping the state with
                    // the screen, so it is the same state the check-in and check-out calls
                    // receive.
                    SwitchRow("Maschine sperren", readFaultLockMachine(faultLockMachine)) { setFaultLockMachine(faultLockMachine, it) }
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    scope.launch {
                        // This handler does not close the dialog itself. The report receives
                        // showFaultDialog together with the dialog inputs and the states needed to
                        // reload the status.
                        CoffeeFaultReport(prefs, faultSymptom, faultDesc, faultLockMachine, context, showFaultDialog, scope, isLoading, errorMsg, status).invoke()
                    }
                }) { Text("Melden") }
            },
            dismissButton = { OutlinedButton(onClick = { setShowFaultDialog(showFaultDialog, false) }) { Text("Abbrechen") } },
        )
    }
}
