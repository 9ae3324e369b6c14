package org.lorriza.team.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShapeKt
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CardKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.ComposableLambdaKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.functions.Function3
import kotlin.jvm.functions.Function4
import kotlin.jvm.internal.Lambda
import org.lorriza.team.data.EventItem
import org.lorriza.team.data.TeamDatabaseHelper
import org.lorriza.team.data.TeamPreferences

/**
 * Item content for the event list: each event sits in a full-width white card with 14dp corners
 * and 2dp elevation; every state holder passes through to the card body.
 */
class EventItemCard(
    private val items: List<EventItem>,
    private val prefs: TeamPreferences,
    private val context: Any?,
    private val coroutineScope: CoroutineScope,
    private val dbHelper: TeamDatabaseHelper,
    private val todayShifts: MutableState<Any?>,
    private val selectedShift: MutableState<Any?>,
    private val showCashDialog: MutableState<Boolean>,
    private val showMemberPicker: MutableState<Boolean>,
    private val allMembers: MutableState<Any?>,
    private val isLoading: MutableState<Boolean>,
    private val todayEvents: MutableState<Any?>
) : Lambda<Unit>(4), Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        var dirty = changed
        androidx.compose.runtime.ComposerKt.sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        // Change bits for scope (4 or 2) and index (32 or 16) follow the same scheme as the member
        // rows.
        if (changed and 6 == 0) {
            dirty = changed or if (composer.changed(scope)) 4 else 2
        }
        if (changed and 48 == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // Skips only when scope and index are unchanged, bit 1 is clear and the composer allows
        // skipping.
        if (dirty and 147 != 146 || !composer.skipping) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(
                    -632812321,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)"
                )
            }
            // index must lie within items; get throws otherwise.
            val evt = items.get(index)
            composer.startReplaceGroup(403246751)
            androidx.compose.runtime.ComposerKt.sourceInformation(
                composer,
                "C*526@24177L40,527@24276L38,528@24345L14066,523@23982L14429:ShiftStartScreen.kt#9b2q0"
            )
            CardKt.Card(
                SizeKt.`fillMaxWidth$default`(Modifier, 0.0f, 1, null),
                RoundedCornerShapeKt.RoundedCornerShape_0680j_4(Dp.constructor_impl(14.0f)),
                CardDefaults.INSTANCE.cardColors_ro_MJ88(Color.Companion.getWhite_0d7_KjU(), 0L, 0L, 0L, composer, CardDefaults.`$stable` shl 12 or 6, 14),
                CardDefaults.INSTANCE.cardElevation_aqJV_2Y(Dp.constructor_impl(2.0f), 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, composer, CardDefaults.`$stable` shl 18 or 6, 62),
                null,
                ComposableLambdaKt.rememberComposableLambda(
                    -338989771,
                    true,
                    EventCardContent(
                        evt,
                        prefs,
                        context,
                        coroutineScope,
                        dbHelper,
                        todayShifts,
                        selectedShift,
                        showCashDialog,
                        showMemberPicker,
                        allMembers,
                        isLoading,
                        todayEvents
                    ),
                    composer,
                    54
                ) as Function3<ColumnScope, Composer, Int, Unit>,
                composer,
                196614,
                16
            )
            // Closes the group opened for this item before tracing ends.
            composer.endReplaceGroup()
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd()
            }
            return
        }
        // Inputs unchanged, so the existing card is kept.
        composer.skipToGroupEnd()
    }
}
