package org.lorriza.team.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.IconKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Applier
import androidx.compose.runtime.ComposablesKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.runtime.invalidApplier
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnitKt
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.CoroutineScope

import org.lorriza.team.data.TeamMember
import org.lorriza.team.data.TeamPreferences
import org.lorriza.team.ui.theme.LorriZaRed
import org.lorriza.team.ui.theme.parseHexColor

class BriefingScreenItemContent(
    private val items: List<TeamMember>,
    private val prefs: TeamPreferences,
    private val coroutineScope: CoroutineScope,
    private val showMemberPicker: MutableState<Boolean>,
    private val isLoading: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
    private val members: MutableState<List<TeamMember>>,
    private val briefing: MutableState<Briefing?>,
    private val selectedSlot: MutableState<String?>,
    private val checkFirst: MutableState<Boolean>,
    private val checkLast: MutableState<Boolean>,
    private val coffeeMini: MutableState<Boolean>,
    private val subTab: MutableState<Int>,
    private val wbChecklist: SnapshotStateMap<String, Boolean>,
    private val wbProfile: MutableState<String>,
    private val wbAvailMode: MutableState<String>,
    private val wbCustomHours: MutableState<Float>,
    private val wbChannel: MutableState<String>,
    private val wbBoundaryNote: MutableState<String>,
    private val teamWellbeing: MutableState<WellbeingStats?>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        var dirty = changed
        // Bits 1-3 of changed describe itemScope: 4 means it changed, 2 means it is the same. This
        // check runs only when the caller left them unset.
        if (changed and 6 == 0) {
            dirty =
                dirty or if (composer.changed(itemScope)) 4 else 2
        }
        // Bits 4-6 describe index in the same way: 32 means changed, 16 means same.
        if (changed and 48 == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // Skips only when the masked bits equal the "unchanged" pattern and the composer allows
        // skipping. Bit 0 of changed is outside that pattern, so when it is set the item always
        // recomposes.
        if ((dirty and 147) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart( -632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
            }
            // An index outside items throws here. It must stay within the list size.
            val member = items[index]
            composer.startReplaceGroup(719191253)
            sourceInformation(composer, "C*1224@77865L607,1221@77721L1803:BriefingScreen.kt#9b2q0")
            val isMe = prefs.memberCode == member.shortCode
            val modifier = Modifier.fillMaxWidth()
            // The click action is only re-created when prefs, member or scope change
            sourceInformationMarkerStart(composer, 300299995, "CC(remember):BriefingScreen.kt#9igjgp")
            // Uses non-short-circuit or, so every changed check runs on every pass and the slot
            // reads stay in the same order.
            val invalid = composer.changedInstance(prefs) or composer.changed(member) or
                composer.changedInstance(coroutineScope)
            var onSelect = composer.rememberedValue()
            // Composer.Empty marks the first composition, when nothing has been remembered yet.
            if (invalid || onSelect === Composer.Empty) {
                onSelect = SelectMemberAction(
                    prefs, member, showMemberPicker, coroutineScope, isLoading, errorMsg, members, briefing,
                    selectedSlot, checkFirst, checkLast, coffeeMini, subTab, wbChecklist, wbProfile, wbAvailMode,
                    wbCustomHours, wbChannel, wbBoundaryNote, teamWellbeing
                )
                composer.updateRememberedValue(onSelect)
            }
            // The remembered value must be a () -> Unit, or this cast fails when clickable
            // receives it.
            @Suppress("UNCHECKED_CAST")
            val onClick = onSelect as () -> Unit
            sourceInformationMarkerEnd(composer)
            // Clickable is applied before padding, so the padded area is also part of the tap
            // target.
            val rowModifier = modifier.clickable(onClick = onClick).padding(horizontal = 4.dp, vertical = 8.dp)
            val verticalAlignment = Alignment.CenterVertically
            val horizontalArrangement = Arrangement.spacedBy(10.dp)
            sourceInformationMarkerStart(composer, 693286680, "CC(Row)P(2,1,3)99@5018L58,100@5081L130:Row.kt#2w3rfo")
            val measurePolicy = RowKt.rowMeasurePolicy(horizontalArrangement, verticalAlignment, composer, 54)
            sourceInformationMarkerStart(composer, -1323940314, "CC(Layout)P(!1,2)79@3208L23,82@3359L411:Layout.kt#80mrfh")
            val currentCompositeKeyHash = ComposablesKt.getCurrentCompositeKeyHash(composer, 0)
            val localMap = composer.currentCompositionLocalMap
            val materializedModifier = composer.materializeModifier(rowModifier)
            sourceInformationMarkerStart(composer, -692256719, "CC(ReusableComposeNode)P(1,2)376@14062L9:Composables.kt#9igjgp")
            if (composer.applier !is Applier<*>) {
                invalidApplier()
            }
            composer.startReusableNode()
            // A node is created only while inserting. On recomposition the existing node is
            // reused, and only the setters below update it.
            if (composer.inserting) {
                composer.createNode(ComposeUiNode.Constructor)
            } else {
                composer.useNode()
            }
            val rowUpdater = Updater<ComposeUiNode>(composer)
            rowUpdater.set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
            rowUpdater.set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
            val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
            // The key hash is stored in the slot table and reapplied only when it is new or
            // differs, so an unchanged hash costs no node update.
            if (composer.inserting || composer.rememberedValue() != currentCompositeKeyHash) {
                composer.updateRememberedValue(currentCompositeKeyHash)
                composer.apply(currentCompositeKeyHash, setCompositeKeyHash)
            }
            rowUpdater.set(materializedModifier, ComposeUiNode.SetModifier)
            sourceInformationMarkerStart(composer, -407840262, "C101@5126L9:Row.kt#2w3rfo")
            val rowScope: RowScope = RowScopeInstance
            sourceInformationMarkerStart(composer, -747708308, "C1239@78763L89,1240@78881L500:BriefingScreen.kt#9b2q0")
            // A 14dp dot filled with the member's color, parsed from member.color.
            BoxKt.Box(
                Modifier.size(14.dp).clip(CircleShape).background(
                    parseHexColor(member.color)
                ), composer, 0
            )
            // The column takes all width left after the dot, which keeps the check icon at the
            // row's end.
            val modifier2 = with(rowScope) { Modifier.weight(1f) }
            val horizontalAlignment = Alignment.Start
            val verticalArrangement = Arrangement.Top
            sourceInformationMarkerStart(composer, -483455358, "CC(Column)P(2,3,1)86@4330L61,87@4396L133:Column.kt#2w3rfo")
            val measurePolicy2 = ColumnKt.columnMeasurePolicy(verticalArrangement, horizontalAlignment, composer, 0)
            sourceInformationMarkerStart(composer, -1323940314, "CC(Layout)P(!1,2)79@3208L23,82@3359L411:Layout.kt#80mrfh")
            val currentCompositeKeyHash2 = ComposablesKt.getCurrentCompositeKeyHash(composer, 0)
            val localMap2 = composer.currentCompositionLocalMap
            val materializedModifier2 = composer.materializeModifier(modifier2)
            sourceInformationMarkerStart(composer, -692256719, "CC(ReusableComposeNode)P(1,2)376@14062L9:Composables.kt#9igjgp")
            if (composer.applier !is Applier<*>) {
                invalidApplier()
            }
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(ComposeUiNode.Constructor)
            } else {
                composer.useNode()
            }
            val columnUpdater = Updater<ComposeUiNode>(composer)
            columnUpdater.set(measurePolicy2, ComposeUiNode.SetMeasurePolicy)
            columnUpdater.set(localMap2, ComposeUiNode.SetResolvedCompositionLocals)
            val setCompositeKeyHash2 = ComposeUiNode.SetCompositeKeyHash
            if (composer.inserting || composer.rememberedValue() != currentCompositeKeyHash2) {
                composer.updateRememberedValue(currentCompositeKeyHash2)
                composer.apply(currentCompositeKeyHash2, setCompositeKeyHash2)
            }
            columnUpdater.set(materializedModifier2, ComposeUiNode.SetModifier)
            sourceInformationMarkerStart(composer, -384784025, "C88@4444L9:Column.kt#2w3rfo")
            val columnScope: ColumnScope = ColumnScopeInstance
            sourceInformationMarkerStart(composer, -1815058572, "C1241@78954L97,1242@79084L267:BriefingScreen.kt#9b2q0")
            TextKt.`Text--4IGK_g`(
                member.name, null, 0L, TextUnitKt.getSp(14),
                null, if (isMe) FontWeight.Companion.getBold() else FontWeight.Companion.getNormal(),
                null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 3072, 0, 131030
            )
            // For example, sphere "bar" with canMaintainCoffee true gives "BAR · 🔧 Saeco".
            // Kotlin's uppercase() does not depend on the device locale.
            val stringBuilder = StringBuilder()
            val upperCase = member.sphere.uppercase()
            val text =
                stringBuilder.append(upperCase).append(if (member.canMaintainCoffee) " · 🔧 Saeco" else "")
                    .toString()
            TextKt.`Text--4IGK_g`(
                text, null,
                Color(0xFF6B7280), TextUnitKt.getSp(11),
                null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 3456, 0, 131058
            )
            // The markers close in reverse order of their starts. endNode closes the column, and
            // the next three markers close its Layout, Column and key-hash scopes.
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerEnd(composer)
            composer.endNode()
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerEnd(composer)
            // Each branch opens a replace group with its own key. Toggling isMe then swaps the
            // icon's slots instead of misreading the other branch's.
            if (isMe) {
                composer.startReplaceGroup(2054110850)
                sourceInformation(composer, "1248@79424L74")
                IconKt.`Icon-ww6aTOc`(
                    Icons.Default.Check,
                    null, null,
                    LorriZaRed, composer, 3120, 4
                )
            } else {
                composer.startReplaceGroup(-825864982)
            }
            // Closes whichever group the branch opened, so both paths leave the group stack
            // balanced.
            composer.endReplaceGroup()
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerEnd(composer)
            // Closes the row node. Every node start needs exactly one endNode, or the tree
            // structure breaks.
            composer.endNode()
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerEnd(composer)
            // Closes the replace group opened before member was read. It must be the last group
            // closed in this item.
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }

}
