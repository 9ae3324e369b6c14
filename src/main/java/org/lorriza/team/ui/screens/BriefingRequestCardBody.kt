/*
 * Renders one briefing request as a card. It shows a kind icon, the title and creator, optional
 * details, any stored answer split into label and text, a single-line draft field and action
 * buttons. Drafts live in answerDrafts keyed by request id, so the field and every action read and
 * write the same entry. Each button launches a coroutine on the passed scope and checks the stored
 * team key and member id. It then brackets an action object with isLoading and errorMsg handling
 * and passes along all the screen state it received.
 */
package org.lorriza.team.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.lorriza.team.data.BriefingRequestItem
import org.lorriza.team.data.BriefingTodayData
import org.lorriza.team.data.CoffeeStatusData
import org.lorriza.team.data.TeamMember
import org.lorriza.team.data.TeamPreferences
import org.lorriza.team.data.TeamWellbeingMember
import org.lorriza.team.data.WellbeingProfileData
import org.lorriza.team.ui.theme.LorriZaDark
import org.lorriza.team.ui.theme.TextSecondary

/**
 * Most MutableState parameters are not read here and only go on to the action objects unchanged.
 * The card itself reads req and prefs, writes answerDrafts, and sets isLoading and errorMsg.
 */
@Composable
internal fun BriefingRequestCard(
    req: BriefingRequestItem,
    answerDrafts: SnapshotStateMap<Int, String>,
    scope: CoroutineScope,
    prefs: TeamPreferences,
    isLoading: MutableState<Boolean>,
    errorMsg: MutableState<String>,
    members: MutableState<List<TeamMember>>,
    showMemberPicker: MutableState<Boolean>,
    briefing: MutableState<BriefingTodayData>,
    selectedSlot: MutableState<String>,
    checkFirst: MutableState<Boolean>,
    checkLast: MutableState<Boolean>,
    coffeeMini: MutableState<CoffeeStatusData>,
    subTab: MutableState<BriefingSubTab>,
    wbChecklist: SnapshotStateMap<String, Boolean>,
    wbProfile: MutableState<WellbeingProfileData>,
    wbAvailMode: MutableState<String>,
    wbCustomHours: MutableState<String>,
    wbChannel: MutableState<String>,
    wbBoundaryNote: MutableState<String>,
    teamWellbeing: MutableState<List<TeamWellbeingMember>>
) {
    Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(horizontalArrangement = Arrangement.SpaceBetween, modifier = Modifier.fillMaxWidth()) {
            // Only "question" and "info" get their own icon, and every other kind value, including
            // unknown ones, shows the pin.
            val kindIcon = when (req.kind) {
                "question" -> "❓ "
                "info"     -> "ℹ️ "
                else       -> "📌 "
            }
            // weight(1f) gives the title the width left over, so the creator name stays at the
            // right edge.
            Text(
                text = kindIcon + req.title,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                color = LorriZaDark,
                modifier = Modifier.weight(1f)
            )
            Text(req.createdByName, fontSize = 11.sp, color = TextSecondary)
        }
        // Details appear only when they are non-null and contain more than whitespace.
        if (!req.details.isNullOrBlank()) {
            Text(req.details, fontSize = 12.sp, color = Color(0xFF5B403D))
        }

        // Answer display
        if (!req.answerText.isNullOrBlank()) {
            Surface(shape = RoundedCornerShape(8.dp), color = Color(0xFFECFDF5)) {
                // Split "prefix - answer" format into two parts
                val answerLabel = req.answerText.substringBefore(" ", "Antwort")
                // A label is split off only when the first word has 5 to 25 characters and the
                // text starts with letters or spaces followed by a dash between whitespace. For
                // example, "Thomas - ja" gives first word "Thomas" (6) and a regex match, so the
                // label is "Thomas". "Max Muster - ja" fails on "Max" (3) and keeps "Antwort".
                val displayLabel = if (answerLabel.length in 5..25 && kotlin.text.Regex("""^[\w äöüÄÖÜ ]{5,25}\s+-\s+""").containsMatchIn(req.answerText)) {
                    req.answerText.substringBefore(" - ")
                } else "Antwort"
                // With the "Antwort" label the full answer is shown. Otherwise the part after " -
                // " is shown, and the full answer is kept if that separator is missing; "Thomas -
                // ja" displays "ja".
                val displayText = if (displayLabel == "Antwort") req.answerText else req.answerText.substringAfter(" - ", req.answerText)
                Column(modifier = Modifier.padding(8.dp)) {
                    Text(displayLabel, fontSize = 10.sp, color = Color(0xFF7C3AED))
                    Text(displayText, fontSize = 12.sp, color = Color(0xFF18181A), fontWeight = FontWeight.Medium)
                }
            }
        }

        // Reply draft input
        val draft = answerDrafts[req.id] ?: ""
        // The field starts empty for a request without an entry, and every keystroke writes the
        // whole text back under req.id.
        OutlinedTextField(
            value = draft,
            onValueChange = { answerDrafts[req.id] = it },
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text(if (req.kind == "question") "Antwort eingeben…" else "Kommentar…", fontSize = 12.sp) },
            singleLine = true,
            // The keyboard's send key submits the draft: a question is answered, any other kind is marked done.
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Send),
            keyboardActions = KeyboardActions(onSend = { BriefingRequestSubmitAction(scope, req, draft, prefs, answerDrafts, isLoading, errorMsg, members, showMemberPicker, briefing, selectedSlot, checkFirst, checkLast, coffeeMini, subTab, wbChecklist, wbProfile, wbAvailMode, wbCustomHours, wbChannel, wbBoundaryNote, teamWellbeing).invoke() })
        )

        // Action buttons
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The answer button exists only for questions, while the Done button is shown for
            // every kind.
            if (req.kind == "question") {
                Button(
                    onClick = {
                        scope.launch {
                            // Both the team key and the member id must be stored. If either is
                            // null the coroutine ends without touching isLoading or errorMsg.
                            val key = prefs.getTeamKeyBase64(); val my = prefs.getMyMemberId()
                            if (key != null && my != null) {
                                isLoading.value = true; errorMsg.value = ""
                                // "draft" is the value read at composition. The action sends it and
                                // drops it only once the server accepted the answer.
                                AnswerRequestAction(scope, req, draft, prefs, answerDrafts, isLoading, errorMsg, members, showMemberPicker, briefing, selectedSlot, checkFirst, checkLast, coffeeMini, subTab, wbChecklist, wbProfile, wbAvailMode, wbCustomHours, wbChannel, wbBoundaryNote, teamWellbeing).invoke()
                                // The loading flag is cleared only after invoke() returns, so it
                                // covers the whole answer action.
                                isLoading.value = false
                            }
                        }
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF6D28D9))
                ) { Text("Antworten →", fontSize = 12.sp) }
            }
            Button(
                onClick = {
                    scope.launch {
                        val key = prefs.getTeamKeyBase64(); val my = prefs.getMyMemberId()
                        if (key != null && my != null) {
                            isLoading.value = true; errorMsg.value = ""
                            // Done receives the same draft and state as the answer action and uses
                            // the same key check and loading bracket.
                            MarkRequestDoneAction(scope, req, draft, prefs, answerDrafts, isLoading, errorMsg, members, showMemberPicker, briefing, selectedSlot, checkFirst, checkLast, coffeeMini, subTab, wbChecklist, wbProfile, wbAvailMode, wbCustomHours, wbChannel, wbBoundaryNote, teamWellbeing).invoke()
                            isLoading.value = false
                        }
                    }
                },
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF059669))
            ) { Text("Done ✓", fontSize = 12.sp) }
        }
    }
}
