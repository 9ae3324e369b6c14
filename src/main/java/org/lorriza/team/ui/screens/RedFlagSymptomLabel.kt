/*
 * Shows one red-flag symptom option with its Polish or German title, chosen by isPL. The option is
 * drawn in bold while its code is the selected fault symptom.
 */
package org.lorriza.team.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.lorriza.team.data.RedFlagSymptomSpec

class RedFlagSymptomLabel(
    private val isPL: Boolean,
    private val spec: RedFlagSymptomSpec,
    private val faultSymptomState: MutableState<String>
) {
    @Composable
    fun Content() {
        val label = if (isPL) spec.titlePl else spec.titleDe
        // Because the symptom is read from the shared state, exactly the option whose code was set
        // by the click is bold, and all others stay normal.
        val fontWeight = if (readFaultSymptom(faultSymptomState) == spec.code) FontWeight.Bold else FontWeight.Normal
        Text(label, fontSize = 12.sp, fontWeight = fontWeight, modifier = Modifier.padding(10.dp))
    }
}
