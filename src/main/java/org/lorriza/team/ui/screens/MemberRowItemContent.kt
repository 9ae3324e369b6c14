package org.lorriza.team.ui.screens

import androidx.compose.foundation.BackgroundKt
import androidx.compose.foundation.ClickableKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShapeKt
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckKt
import androidx.compose.material3.IconKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Applier
import androidx.compose.runtime.ComposablesKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.CompositionLocalMap
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.ComposedModifierKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.ClipKt
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnitKt
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function2
import kotlin.jvm.functions.Function4
import kotlin.jvm.internal.Intrinsics
import kotlin.jvm.internal.Lambda
import org.lorriza.team.data.TeamMember
import org.lorriza.team.data.TeamPreferences
import org.lorriza.team.ui.theme.ColorKt

/**
 * Item content for a lazy list of members: one row per member with a colour dot, the name and, for
 * the current member, a check mark.
 */
class MemberRowItemContent(
    private val items: List<TeamMember>,
    private val prefs: TeamPreferences,
    private val context: Any?,
    private val showMemberPicker: MutableState<Boolean>
) : Lambda<Unit>(4), Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        var dirty = changed
        androidx.compose.runtime.ComposerKt.sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        // Bits masked by 6 hold the scope's change state; if the caller left them unset, ask the
        // composer and record 4 (changed) or 2 (unchanged).
        if (changed and 6 == 0) {
            dirty = changed or if (composer.changed(scope)) 4 else 2
        }
        // Same scheme for index in the bits masked by 48: 32 changed, 16 unchanged.
        if (changed and 48 == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // Only the exact pattern 146 (every masked parameter unchanged, bit 1 clear) may skip the
        // body, and only while the composer allows skipping.
        if (dirty and 147 != 146 || !composer.skipping) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
            }
            // index comes from the lazy list and must lie within items, or get throws.
            val member = items.get(index)
            composer.startReplaceGroup(1546890348)
            androidx.compose.runtime.ComposerKt.sourceInformation(composer, "C*1016@54926L746,1013@54770L2328:ShiftStartScreen.kt#9b2q0")
            // The member whose code is stored in the preferences is highlighted and marked with a check.
            val isMe = prefs.memberCode == member.shortCode
            val color = ColorKt.`parseHexColor_4WTKRHQ$default`(member.color, 0L, 2, null)
            val rowModifier = SizeKt.`fillMaxWidth$default`(Modifier, 0.0f, 1, null)
            androidx.compose.runtime.ComposerKt.sourceInformationMarkerStart(composer, -1612660175, "CC(remember):ShiftStartScreen.kt#9igjgp")
            // The click action is rebuilt only when prefs, member or context change; otherwise the
            // remembered instance is reused.
            val invalid = composer.changedInstance(prefs) or composer.changed(member) or composer.changedInstance(context)
            var remembered = composer.rememberedValue()
            // Composer.Empty means this slot has never held a value, which is the case on first
            // composition.
            if (invalid || remembered === Composer.Empty) {
                remembered = MemberSelectAction(prefs, member, context, showMemberPicker)
                composer.updateRememberedValue(remembered)
            }
            val onClick = remembered as Function0<Unit>
            androidx.compose.runtime.ComposerKt.sourceInformationMarkerEnd(composer)
            // Clickable is applied before padding, so the 4dp/8dp padding lies inside the click
            // area across the full row width.
            val clickableModifier = ClickableKt.`clickable_XHw0xAI$default`(rowModifier, false, null, null, onClick, 7, null)
            val rowModifier2 = PaddingKt.padding_VpY3zN4(clickableModifier, Dp.constructor_impl(4.0f), Dp.constructor_impl(8.0f))
            val verticalAlignment = Alignment.CenterVertically
            // Leaves a 12dp gap between the dot, the name and the check icon.
            val horizontalArrangement = Arrangement.INSTANCE.spacedBy_0680j_4(Dp.constructor_impl(12.0f))
            androidx.compose.runtime.ComposerKt.sourceInformationMarkerStart(composer, 693286680, "CC(Row)P(2,1,3)99@5018L58,100@5081L130:Row.kt#2w3rfo")
            val measurePolicy: MeasurePolicy = RowKt.rowMeasurePolicy(horizontalArrangement, verticalAlignment, composer, 54)
            androidx.compose.runtime.ComposerKt.sourceInformationMarkerStart(composer, -1323940314, "CC(Layout)P(!1,2)79@3208L23,82@3359L411:Layout.kt#80mrfh")
            val compositeKeyHash = ComposablesKt.getCurrentCompositeKeyHash(composer, 0)
            val currentCompositionLocalMap: CompositionLocalMap = composer.currentCompositionLocalMap
            val materialized = ComposedModifierKt.materializeModifier(composer, rowModifier2)
            val constructor = ComposeUiNode.Constructor
            androidx.compose.runtime.ComposerKt.sourceInformationMarkerStart(composer, -692256719, "CC(ReusableComposeNode)P(1,2)376@14062L9:Composables.kt#9igjgp")
            if (composer.applier !is Applier<*>) {
                ComposablesKt.invalidApplier()
            }
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(constructor)
            } else {
                composer.useNode()
            }
            val updater = Updater.constructor_impl(composer)
            Updater.set_impl_2(updater, measurePolicy, ComposeUiNode.SetMeasurePolicy)
            Updater.set_impl_2(updater, currentCompositionLocalMap, ComposeUiNode.SetResolvedCompositionLocals)
            val setCompositeKeyHash: Function2<ComposeUiNode, Int, Unit> = ComposeUiNode.SetCompositeKeyHash
            // The key hash is written to the node only on insert or when it differs from the
            // stored value, which avoids a redundant set.
            if (updater.inserting || !Intrinsics.areEqual(updater.rememberedValue(), Integer.valueOf(compositeKeyHash))) {
                updater.updateRememberedValue(Integer.valueOf(compositeKeyHash))
                updater.apply(Integer.valueOf(compositeKeyHash), setCompositeKeyHash)
            }
            Updater.set_impl_2(updater, materialized, ComposeUiNode.SetModifier)
            androidx.compose.runtime.ComposerKt.sourceInformationMarkerStart(composer, -407840262, "C101@5126L9:Row.kt#2w3rfo")
            val rowScope: RowScope = RowScopeInstance.INSTANCE
            androidx.compose.runtime.ComposerKt.sourceInformationMarkerStart(composer, -580806237, "C1031@55983L266,1037@56282L419:ShiftStartScreen.kt#9b2q0")
            // A 16dp circle filled with the member's colour.
            BoxKt.Box(BackgroundKt.`background_bw27NRU$default`(ClipKt.clip(SizeKt.size_3ABfNKs(Modifier, Dp.constructor_impl(16.0f)), RoundedCornerShapeKt.getCircleShape()), color, null, 2, null), composer, 0)
            // Weight 1 gives the name all leftover width, which keeps the check icon at the row's
            // end.
            val modifier = with(rowScope) { Modifier.weight(1.0f) }
            val text = member.name
            val fontSize = TextUnitKt.getSp(15)
            val fontWeight: FontWeight
            val textColor: Long
            // The current member gets bold text in LorriZaRed; everyone else gets normal weight
            // in a fixed colour.
            if (isMe == true) {
                fontWeight = FontWeight.Bold
                textColor = ColorKt.getLorriZaRed()
            } else {
                fontWeight = FontWeight.Normal
                textColor = androidx.compose.ui.graphics.ColorKt.Color(4280232247L)
            }
            TextKt.Text__4IGK_g(text, modifier, textColor, fontSize, null, fontWeight, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 3072, 0, 131024)
            // Each branch opens its own group with a distinct key, so the icon can appear or
            // vanish without shifting later slots.
            if (isMe == true) {
                composer.startReplaceGroup(-580069151)
                androidx.compose.runtime.ComposerKt.sourceInformation(composer, "1045@56788L246")
                // A null content description leaves the icon out of accessibility announcements.
                IconKt.Icon_ww6aTOc(CheckKt.getCheck(Icons.Default), null as String?, null as Modifier?, ColorKt.getLorriZaRed(), composer, 3120, 4)
                composer.endReplaceGroup()
            } else {
                composer.startReplaceGroup(-636376001)
                composer.endReplaceGroup()
            }
            // Markers close in reverse order of opening; endNode matches startReusableNode.
            androidx.compose.runtime.ComposerKt.sourceInformationMarkerEnd(composer)
            androidx.compose.runtime.ComposerKt.sourceInformationMarkerEnd(composer)
            composer.endNode()
            androidx.compose.runtime.ComposerKt.sourceInformationMarkerEnd(composer)
            androidx.compose.runtime.ComposerKt.sourceInformationMarkerEnd(composer)
            androidx.compose.runtime.ComposerKt.sourceInformationMarkerEnd(composer)
            composer.endReplaceGroup()
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd()
            }
            return
        }
        // Nothing changed, so the previous row output is kept as is.
        composer.skipToGroupEnd()
    }
}
