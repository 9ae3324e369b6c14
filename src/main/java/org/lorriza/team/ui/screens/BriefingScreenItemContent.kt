/*
 * Draws one row of a lazy list of team members and makes tapping it select that member. The list
 * slot calls invoke with an item scope and index, which looks up the member in items, checks
 * whether it is the member saved in prefs, and builds a clickable row with a colour dot, name,
 * sphere line and an optional check mark. The click handler is a MemberSelectAction kept in the
 * composer's remembered slot, so it survives recomposition. The handler receives the shared
 * mutable screen states, which it may update when the user picks a member.
 */
package org.lorriza.team.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.CoroutineScope

import org.lorriza.team.data.BriefingTodayData
import org.lorriza.team.data.CoffeeStatusData
import org.lorriza.team.data.TeamMember
import org.lorriza.team.data.TeamPreferences
import org.lorriza.team.data.TeamWellbeingMember
import org.lorriza.team.data.WellbeingProfileData
import org.lorriza.team.ui.theme.LorriZaRed
import org.lorriza.team.ui.theme.TextSecondary
import org.lorriza.team.ui.theme.parseHexColor

/**
 * Acts as the lambda a lazy list calls per item, holding the member list, preferences, scope and
 * every screen state the selection handler needs.
 */
class BriefingScreenItemContent(
    private val items: List<TeamMember>,
    private val prefs: TeamPreferences,
    private val coroutineScope: CoroutineScope,
    private val showMemberPicker: MutableState<Boolean>,
    private val isLoading: MutableState<Boolean>,
    private val errorMsg: MutableState<String>,
    private val members: MutableState<List<TeamMember>>,
    private val briefing: MutableState<BriefingTodayData>,
    private val selectedSlot: MutableState<String>,
    private val checkFirst: MutableState<Boolean>,
    private val checkLast: MutableState<Boolean>,
    private val coffeeMini: MutableState<CoffeeStatusData>,
    private val subTab: MutableState<BriefingSubTab>,
    private val wbChecklist: SnapshotStateMap<String, Boolean>,
    private val wbProfile: MutableState<WellbeingProfileData>,
    private val wbAvailMode: MutableState<String>,
    private val wbCustomHours: MutableState<String>,
    private val wbChannel: MutableState<String>,
    private val wbBoundaryNote: MutableState<String>,
    private val teamWellbeing: MutableState<List<TeamWellbeingMember>>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        var dirty = changed
        // If the caller did not report whether itemScope changed (bits 2 and 4 both clear), ask
        // the composer and record 4 for changed or 2 for unchanged.
        if (changed and 6 == 0) {
            dirty =
                dirty or if (composer.changed(itemScope)) 4 else 2
        }
        // Same check for index, using 32 for changed and 16 for unchanged.
        if (changed and 48 == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // Skips only when bits 2, 16 and 128 are set and bit 1 is clear while the composer is
        // skipping; for example, changed = 0 with both inputs unchanged gives dirty = 18, and 18
        // and 147 = 18, so the row is still recomposed.
        if ((dirty and 147) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart( -632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
            }
            // Index must fall within items, or this lookup throws.
            val member = items[index]
            composer.startReplaceGroup(719191253)
            sourceInformation(composer, "C*1224@77865L607,1221@77721L1803:BriefingScreen.kt#9b2q0")
            // Decides both the bold name and the trailing check icon for the current user's own
            // row.
            val isMe = prefs.memberCode == member.shortCode
            val modifier = Modifier.fillMaxWidth()
            // The click action is only re-created when prefs, member or scope change
            sourceInformationMarkerStart(composer, 300299995, "CC(remember):BriefingScreen.kt#9igjgp")
            // Uses the or operator rather than ||, so every changed call runs each time and the
            // composer's comparison slots stay in step.
            val invalid = composer.changedInstance(prefs) or composer.changed(member) or
                composer.changedInstance(coroutineScope)
            var onSelect = composer.rememberedValue()
            // The composer returns Composer.Empty on first composition, so a new handler is built
            // then and whenever an input above changed.
            if (invalid || onSelect === Composer.Empty) {
                onSelect = MemberSelectAction(
                    prefs, member, showMemberPicker, coroutineScope, isLoading, errorMsg, members, briefing,
                    selectedSlot, checkFirst, checkLast, coffeeMini, subTab, wbChecklist, wbProfile, wbAvailMode,
                    wbCustomHours, wbChannel, wbBoundaryNote, teamWellbeing
                )
                composer.updateRememberedValue(onSelect)
            }
            @Suppress("UNCHECKED_CAST")
            val onClick = onSelect as () -> Unit
            sourceInformationMarkerEnd(composer)
            // Clickable is applied before padding, so the padded area is also part of the tap
            // target.
            val rowModifier = modifier.clickable(onClick = onClick).padding(horizontal = 4.dp, vertical = 8.dp)
            val verticalAlignment = Alignment.CenterVertically
            val horizontalArrangement = Arrangement.spacedBy(10.dp)
            val content: @Composable () -> Unit = {
                Row(rowModifier, horizontalArrangement, verticalAlignment) {
                    // Dot is 14 dp, clipped to a circle and filled with the member's colour string
                    // parsed as hex.
                    Box(
                        Modifier.size(14.dp).clip(CircleShape).background(
                            parseHexColor(member.color)
                        )
                    )
                    // Weight 1 lets the text column take the remaining width, pushing the check
                    // icon to the row's end.
                    val columnModifier = Modifier.weight(1f)
                    val horizontalAlignment = Alignment.Start
                    val verticalArrangement = Arrangement.Top
                    Column(columnModifier, verticalArrangement, horizontalAlignment) {
                        Text(
                            member.name, fontSize = 14.sp,
                            fontWeight = if (isMe) FontWeight.Bold else FontWeight.Normal
                        )
                        val stringBuilder = StringBuilder()
                        val upperCase = member.sphere.uppercase()
                        // The sphere is shown in upper case, with a maintenance suffix appended
                        // only when canMaintainCoffee is true; for example, sphere "ops" yields
                        // "OPS".
                        val text =
                            stringBuilder.append(upperCase).append(if (member.canMaintainCoffee) " · 🔧 Saeco" else "")
                                .toString()
                        Text(
                            text,
                            color = TextSecondary, fontSize = 11.sp
                        )
                    }
                    if (isMe) {
                        Icon(
                            Icons.Default.Check,
                            null,
                            tint = LorriZaRed
                        )
                    }
                }
            }
            @Suppress("UNCHECKED_CAST")
            (content as (Composer, Int) -> Unit)(composer, 0)
            // Closes the replace group opened before the row, keeping group starts and ends
            // balanced.
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }

}
