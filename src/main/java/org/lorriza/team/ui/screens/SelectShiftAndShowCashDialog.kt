/*
 * Callable click handler that, when invoked, stores its shift in selectedShift and then sets
 * showCashDialog to true.
 */
package org.lorriza.team.ui.screens

import androidx.compose.runtime.MutableState

import org.lorriza.team.data.ShiftItem

internal class SelectShiftAndShowCashDialog(
    val shift: ShiftItem,
    val selectedShift: MutableState<ShiftItem?>,
    val showCashDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        selectedShift.value = shift
        showCashDialog.value = true
    }
}
