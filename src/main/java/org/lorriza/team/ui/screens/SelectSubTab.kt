/*
 * Wraps switching to one Briefing sub-tab as a callback object that remembers its tab.
 */
package org.lorriza.team.ui.screens

import androidx.compose.runtime.MutableState

internal class SelectSubTab(private val tab: BriefingSubTab, private val subTab: MutableState<BriefingSubTab>) : () -> Unit {
    override fun invoke() {
        subTab.value = tab
    }
}
