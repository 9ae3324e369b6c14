/*
 * Renders one event of a lazy list as a white card with rounded corners whose body is built by
 * EventCardContent. The list supplies a scope and an index, and the index picks the event from
 * items. The card passes that event on together with the preferences, context, coroutine scope and
 * database helper, and with the same mutable state holders for shifts, the selected shift, the
 * dialogs, the members, loading and today's events that this object was built with. The body is
 * recomposed unless the change flags and the composer allow it to be skipped.
 */
package org.lorriza.team.ui.screens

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
import kotlin.jvm.internal.Lambda
import org.lorriza.team.data.EventItem
import org.lorriza.team.data.ShiftItem
import org.lorriza.team.data.TeamDatabaseHelper
import org.lorriza.team.data.TeamMember
import org.lorriza.team.data.TeamPreferences

class EventItemCard(
    private val items: List<EventItem>,
    private val prefs: TeamPreferences,
    private val context: Any?,
    private val coroutineScope: CoroutineScope,
    private val dbHelper: TeamDatabaseHelper,
    private val todayShifts: MutableState<List<ShiftItem>>,
    private val selectedShift: MutableState<ShiftItem?>,
    private val showCashDialog: MutableState<Boolean>,
    private val showMemberPicker: MutableState<Boolean>,
    private val allMembers: MutableState<List<TeamMember>>,
    private val isLoading: MutableState<Boolean>,
    private val todayEvents: MutableState<List<EventItem>>
) : Lambda<Unit>(4), Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        var dirty = changed
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        // When the caller leaves bits 6 of changed clear, the scope's status is unknown, so it is
        // compared here: 4 means changed and 2 means the same.
        if (changed and 6 == 0) {
            dirty = changed or if (composer.changed(scope)) 4 else 2
        }
        // The index is handled the same way in bits 48: 32 when it changed and 16 when it is the
        // same.
        if (changed and 48 == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // The body is skipped only when dirty masked with 147 equals 146, which also needs bit 128
        // from the caller. For example, changed 0 with scope and index both unchanged gives dirty
        // 18, so the body still runs.
        if (dirty and 147 != 146 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -632812321,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)"
                )
            }
            // get throws IndexOutOfBoundsException for an index outside items.
            val evt = items.get(index)
            // This group must stay paired with the endReplaceGroup call below, or the composer's
            // group structure no longer matches.
            composer.startReplaceGroup(403246751)
            sourceInformation(
                composer,
                "C*526@24177L40,527@24276L38,528@24345L14066,523@23982L14429:ShiftStartScreen.kt#9b2q0"
            )
            // Every state holder is handed over as the same object, not copied, so
            // EventCardContent works with the instances this object received.
            val content: @Composable () -> Unit = {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(14.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White),
                    elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
                ) {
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
                    ).invoke(this)
                }
            }
            // The composable lambda is called directly with this composer and a changed value of
            // 0.
            @Suppress("UNCHECKED_CAST")
            (content as (Composer, Int) -> Unit)(composer, 0)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            // The early return keeps skipToGroupEnd on the skip path only.
            return
        }
        // Reached only when skipping is allowed, in which case the card composed earlier is kept.
        composer.skipToGroupEnd()
    }
}
