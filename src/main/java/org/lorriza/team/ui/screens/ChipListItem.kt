/*
 * Renders one filter chip for each string pair in a fixed list. The first element of a pair is the
 * stored value and the second is the visible label. All chips read and write one shared mode
 * state.
 */
package org.lorriza.team.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class ChipListItem(private val items: List<Pair<String, String>>, private val wbAvailModeState: MutableState<String>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        val value = item.first
        val label = item.second
        // A chip shows as selected when its value equals the state, so pairs that share a value
        // are selected together.
        val selected = wbAvailModeState.value == value
        FilterChip(
            selected = selected,
            onClick = remember(value) { { wbAvailModeState.value = value } },
            label = { ChipLabel(label) },
        )
    }
}

@Composable
internal fun ChipLabel(label: String) {
    Text(label)
}
