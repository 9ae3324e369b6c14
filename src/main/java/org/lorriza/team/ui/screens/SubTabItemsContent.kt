/*
 * Draws one filter chip for each sub-tab in a lazy list. Each call reads items[index] and marks
 * the chip selected when the shared subTab state holds that tab. It passes the chip a remembered
 * click handler and a label lambda built from isPL, the tab and its selected flag. Because
 * subTab.value is read here, the chips recompose when the shared selection changes.
 */
package org.lorriza.team.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.graphics.Color
import org.lorriza.team.ui.theme.LorriZaRed
import kotlin.jvm.internal.Lambda

class SubTabItemsContent(
    private val items: List<CoffeeSubTab>,
    private val subTab: MutableState<CoffeeSubTab>,
    private val isPL: Boolean
) : Lambda<Unit>(4), Function4<LazyItemScope, Int, Composer, Int, Unit> {
    /**
     * Bits 0x6 of changed describe scope and bits 0x30 describe index. When a pair is zero the
     * caller did not know its state, so the composer is asked and 0x4 or 0x20 (changed) or 0x2 or
     * 0x10 (same) is added.
     */
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        var dirty = changed
        if (changed and 0x6 == 0) {
            dirty = dirty or (if (composer.changed(scope)) 0x4 else 0x2)
        }
        if (changed and 0x30 == 0) {
            dirty = dirty or (if (composer.changed(index)) 0x20 else 0x10)
        }
        // The chip is skipped only when scope and index are both the same and the force bit 0x1 is
        // clear. For example, a new index adds 0x20 instead of 0x10, so dirty and 0x93 gives 0x82,
        // not 0x92, and the chip is drawn again.
        if (dirty and 0x93 == 0x92 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
        }
        val tab = items[index]
        // The skip return above comes before this group opens, so every start is matched by the
        // endReplaceGroup below.
        composer.startReplaceGroup(2122349646)
        sourceInformation(composer, "C*172@7764L14,173@7816L336,180@8210L184,170@7667L753:CoffeeMachineScreen.kt#9b2q0")
        val selected = subTab.value == tab
        // The click handler is remembered per tab and only recreated when the tab changes
        sourceInformationMarkerStart(composer, 1453940097, "CC(remember):CoffeeMachineScreen.kt#9igjgp")
        // Keyed on the ordinal, so a different tab at this slot builds a new SelectCoffeeSubTab;
        // Composer.Empty covers the first composition.
        val tabChanged = composer.changed(tab.ordinal)
        var remembered = composer.rememberedValue()
        if (tabChanged || remembered === Composer.Empty) {
            remembered = SelectCoffeeSubTab(tab, subTab)
            composer.updateRememberedValue(remembered)
        }
        @Suppress("UNCHECKED_CAST")
        val onClick = remembered as () -> Unit
        sourceInformationMarkerEnd(composer)
        // Only the selected container and label colours are overridden; the label lambda gets the
        // current tab and selected flag on each call.
        val content: @Composable () -> Unit = {
            FilterChip(
                selected = selected,
                onClick = onClick,
                label = { CoffeeSubTabLabel(isPL, tab, selected) },
                colors = FilterChipDefaults.filterChipColors(selectedContainerColor = LorriZaRed, selectedLabelColor = Color.White),
            )
        }
        @Suppress("UNCHECKED_CAST")
        (content as (Composer, Int) -> Unit)(composer, 0)
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
