/*
 * Renders one team member of a lazy list as a clickable row: a coloured dot, the member's name
 * and, for the member matching the stored code, a check mark. The index selects the member from
 * items. A MemberSelectAction is built from the preferences, the member, the context and the
 * showMemberPicker state, and it becomes the row's click handler. It is remembered, so the same
 * instance is reused until one of its keys changes. Change flags for the scope and the index
 * decide whether the body recomposes or the earlier row is kept.
 */
package org.lorriza.team.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.jvm.internal.Lambda
import org.lorriza.team.data.TeamMember
import org.lorriza.team.data.TeamPreferences
import org.lorriza.team.ui.theme.LorriZaRed
import org.lorriza.team.ui.theme.TextPrimary
import org.lorriza.team.ui.theme.parseHexColor

class MemberRowItemContent(
    private val items: List<TeamMember>,
    private val prefs: TeamPreferences,
    private val context: Any?,
    private val showMemberPicker: MutableState<Boolean>
) : Lambda<Unit>(4), Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        var dirty = changed
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        // When the caller leaves bits 6 clear, the scope is compared here: 4 means changed and 2
        // means the same.
        if (changed and 6 == 0) {
            dirty = changed or if (composer.changed(scope)) 4 else 2
        }
        // The index is handled in bits 48: 32 when it changed and 16 when it is the same.
        if (changed and 48 == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // Skipping needs dirty masked with 147 to equal 146. With changed 0 and nothing changed,
        // dirty is 18, so the row is still composed.
        if (dirty and 147 != 146 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
            }
            // get throws IndexOutOfBoundsException when the index lies outside items.
            val member = items.get(index)
            // This group must be closed by the endReplaceGroup call below so the composer's groups
            // stay balanced.
            composer.startReplaceGroup(1546890348)
            sourceInformation(composer, "C*1016@54926L746,1013@54770L2328:ShiftStartScreen.kt#9b2q0")
            // The member whose code is stored in the preferences is highlighted and marked with a check.
            val isMe = prefs.memberCode == member.shortCode
            // The member's colour string is parsed on every composition of the row and fills the
            // dot.
            val color = parseHexColor(member.color)
            val rowModifier = Modifier.fillMaxWidth()
            sourceInformationMarkerStart(composer, -1612660175, "CC(remember):ShiftStartScreen.kt#9igjgp")
            // member is compared by equality, while prefs and context are compared by identity, so
            // a new but equal prefs object still rebuilds the action. showMemberPicker is not one
            // of the keys.
            val invalid = composer.changedInstance(prefs) or composer.changed(member) or composer.changedInstance(context)
            var remembered = composer.rememberedValue()
            // Composer.Empty marks the first composition, when nothing has been stored yet.
            if (invalid || remembered === Composer.Empty) {
                remembered = MemberSelectAction(prefs, member, context, showMemberPicker)
                composer.updateRememberedValue(remembered)
            }
            val onClick = remembered as Function0<Unit>
            sourceInformationMarkerEnd(composer)
            // clickable is applied before padding, so the padded area is part of the touch target.
            val clickableModifier = rowModifier.clickable(onClick = onClick)
            val paddedRowModifier = clickableModifier.padding(horizontal = 4.dp, vertical = 8.dp)
            val verticalAlignment = Alignment.CenterVertically
            // This puts 12 dp between the dot, the name and the check icon.
            val horizontalArrangement = Arrangement.spacedBy(12.dp)
            val content: @Composable () -> Unit = {
                Row(paddedRowModifier, horizontalArrangement, verticalAlignment) {
                    Box(Modifier.size(16.dp).clip(CircleShape).background(color))
                    // The name takes all the remaining width, which pushes the check icon to the
                    // end of the row.
                    val modifier = Modifier.weight(1.0f)
                    val text = member.name
                    val fontSize = 15.sp
                    val fontWeight: FontWeight
                    val textColor: Color
                    // The current member gets bold text in LorriZaRed; everyone else gets normal weight
                    // in a fixed colour.
                    if (isMe) {
                        fontWeight = FontWeight.Bold
                        textColor = LorriZaRed
                    } else {
                        fontWeight = FontWeight.Normal
                        textColor = TextPrimary
                    }
                    Text(text, modifier, textColor, fontSize, fontWeight = fontWeight)
                    if (isMe) {
                        // The content description is null, so the check icon has no spoken label.
                        Icon(Icons.Default.Check, null, tint = LorriZaRed)
                    }
                }
            }
            @Suppress("UNCHECKED_CAST")
            (content as (Composer, Int) -> Unit)(composer, 0)
            // This closes the replace group opened above.
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            return
        }
        // Reached only when skipping is allowed, in which case the row composed earlier is kept.
        composer.skipToGroupEnd()
    }
}
