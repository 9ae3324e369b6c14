/*
 * Wraps each fault item of a lazy list in a full-width rounded card whose body comes from
 * CoffeeFaultContent. Its container and border colours differ from those of the consumable cards.
 * The scope, prefs, context and the loading, error and status states are passed through to the
 * body without being read here.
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
import org.lorriza.team.data.CoffeeFaultItem
import org.lorriza.team.data.CoffeeStatusData
import org.lorriza.team.data.TeamPreferences
import kotlin.jvm.internal.Lambda

class FaultItemsContent(
    private val items: List<CoffeeFaultItem>,
    private val scope: CoroutineScope,
    private val prefs: TeamPreferences,
    private val context: Any,
    private val isLoading: MutableState<Boolean>,
    private val errorMsg: MutableState<String>,
    private val status: MutableState<CoffeeStatusData>
) : Lambda<Unit>(4), Function4<LazyItemScope, Int, Composer, Int, Unit> {
    /**
     * Skipping also needs bit 0x80 already set in changed, because neither check below adds it.
     * For example, with changed 0 and both itemScope and index unchanged, dirty is 0x12, dirty and
     * 0x93 is 0x12, not 0x92, so the card is composed.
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
        // The item is read only after the skip test, so a skipped card never touches the list.
        val item = items[index]
        composer.startReplaceGroup(576642025)
        sourceInformation(composer, "C*865@55054L46,867@55227L1938,862@54835L2330:CoffeeMachineScreen.kt#9b2q0")
        // The body lambda receives the current item and the shared states each time this runs.
        val content: @Composable () -> Unit = {
            Card(
                modifier = Modifier
                    .fillMaxWidth(),
                shape = RoundedCornerShape(14.dp),
                colors = CardDefaults.cardColors(Color(0xFFFEF2F2)),
                border = BorderStroke(1.dp, Color(0xFFFCA5A5)),
            ) { CoffeeFaultContent(item, scope, prefs, context, isLoading, errorMsg, status) }
        }
        @Suppress("UNCHECKED_CAST")
        (content as (Composer, Int) -> Unit)(composer, 0)
        // This must match the startReplaceGroup above; the skip path returns before either call.
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
