/*
 * Renders a coffee sub-tab's caption in Polish or German, depending on isPL, at 12 sp, using the
 * weight to set the active tab apart.
 */
package org.lorriza.team.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Tab-Beschriftung: bei aktivem Tab **fett**, bei inaktivem **mittel**.
 */
@Composable
internal fun CoffeeSubTabLabel(isPL: Boolean, tab: CoffeeSubTab, active: Boolean) {
    // Any isPL value of false picks labelDe, so German is the fallback language.
    Text(text = if (isPL) tab.labelPl else tab.labelDe,
    fontSize = 12.sp,
    fontWeight = if (active) FontWeight.Bold else FontWeight.Medium)
}
