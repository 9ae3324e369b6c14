package org.lorriza.team.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import org.lorriza.team.data.RedFlagSymptomSpec

/**
 * Row of the fault symptom list: a clickable card for one [RedFlagSymptomSpec],
 * highlighted in red while it is the selected fault symptom.
 */
class CoffeeMachineItemContent(
    private val items: List<*>,
    private val faultSymptomState: MutableState<String>,
    private val faultLockMachineState: MutableState<Boolean>,
    private val isPL: Boolean,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws ClassCastException if any item is not a RedFlagSymptomSpec.
        val spec = items[index] as RedFlagSymptomSpec
        // Reading faultSymptomState.value here makes the row recompose when the selection
        // changes, swapping fill and border to red. The click lambda is remembered per spec, so it
        // is rebuilt only when the row shows another spec.
        Surface(
            shape = RoundedCornerShape(10.dp),
            color = Color(if (faultSymptomState.value == spec.code) 0xFFFEE2E2 else 0xFFF9FAFB),
            border = BorderStroke(
                1.dp,
                Color(if (faultSymptomState.value == spec.code) 0xFFDC2626 else 0xFFE5E7EB),
            ),
            modifier = Modifier.fillMaxWidth(),
            onClick = remember(spec) {
                { RedFlagSymptomClick(spec, faultSymptomState, faultLockMachineState)() }
            },
        ) {
            // The label also gets the selection state.
            RedFlagSymptomLabel(isPL, spec, faultSymptomState).Content()
        }
    }
}
