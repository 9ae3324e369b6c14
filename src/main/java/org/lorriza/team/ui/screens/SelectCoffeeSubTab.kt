/*
 * A no-argument callback that stores its fixed tab in the shared sub-tab state each time it is
 * invoked.
 */
package org.lorriza.team.ui.screens

import androidx.compose.runtime.MutableState

internal class SelectCoffeeSubTab(private val tab: CoffeeSubTab, private val subTab: MutableState<CoffeeSubTab>) : Function0<Unit> {

    override fun invoke() {
        subTab.value = tab
    }
}
