/*
 * Handles a click on a red-flag symptom: it records the symptom code and sets the lock flag to the
 * spec's recommendation, replacing any earlier manual choice.
 */
package org.lorriza.team.ui.screens

import androidx.compose.runtime.MutableState
import org.lorriza.team.data.RedFlagSymptomSpec

class RedFlagSymptomClick(
    private val spec: RedFlagSymptomSpec,
    private val faultSymptomState: MutableState<String>,
    private val faultLockMachineState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        setFaultSymptom(faultSymptomState, spec.code)
        setFaultLockMachine(faultLockMachineState, spec.autoLockRecommended)
    }
}
