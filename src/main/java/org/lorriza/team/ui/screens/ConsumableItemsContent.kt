/*
 * Wraps each consumable item of a lazy list in a full-width rounded card whose body comes from
 * CoffeeConsumableCardContent. The shared language, loading, error and status states, the coroutine
 * scope and prefs are only handed on to that body. This class reads none of them itself.
 */
package org.lorriza.team.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import org.lorriza.team.data.CoffeeConsumableItem
import org.lorriza.team.data.CoffeeStatusData
import org.lorriza.team.data.TeamPreferences
import kotlin.jvm.internal.Lambda
import org.lorriza.team.ui.theme.LorriZaBorder

class ConsumableItemsContent(
    private val items: List<CoffeeConsumableItem>,
    private val lang: MutableState<AppLanguage>,
    private val scope: CoroutineScope,
    private val prefs: TeamPreferences,
    private val isLoading: MutableState<Boolean>,
    private val errorMsg: MutableState<String>,
    private val status: MutableState<CoffeeStatusData>
) : Lambda<Unit>(4), Function4<LazyItemScope, Int, Composer, Int, Unit> {
    /**
     * Uses the same change-bit scheme as the other lazy item lambdas: 0x6 tracks itemScope and
     * 0x30 tracks index. When both are unchanged and the force bit is clear, the whole card is
     * skipped.
     */
    override fun invoke(itemScope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        var dirty = changed
        if (changed and 0x6 == 0) {
            dirty = dirty or (if (composer.changed(itemScope)) 0x4 else 0x2)
        }
        if (changed and 0x30 == 0) {
            dirty = dirty or (if (composer.changed(index)) 0x20 else 0x10)
        }
        if (dirty and 0x93 == 0x92 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
        }
        // The item is read before the replace group opens, so an index past the end of items
        // throws before any group starts.
        val item = items[index]
        composer.startReplaceGroup(-279787640)
        sourceInformation(composer, "C*737@46032L40,739@46183L1501,734@45837L1847:CoffeeMachineScreen.kt#9b2q0")
        // The body lambda gets the current item and the shared states on each call, so the card
        // shows the item at this index.
        val content: @Composable () -> Unit = {
            Card(
                modifier = Modifier
                    .fillMaxWidth(),
                shape = RoundedCornerShape(14.dp),
                colors = CardDefaults.cardColors(Color.White),
                border = BorderStroke(1.dp, LorriZaBorder),
            ) { with(CoffeeConsumableCardContent(item, lang, scope, prefs, isLoading, errorMsg, status)) { Content() } }
        }
        @Suppress("UNCHECKED_CAST")
        (content as (Composer, Int) -> Unit)(composer, 0)
        // Closes the group opened before Card. The trace end runs only when tracing is on,
        // matching the start above.
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
