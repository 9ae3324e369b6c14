/*
 * Holds fixed, parameterless Compose lambdas for the German cash-count screen: a styled title and
 * subtitle, two numbered section headings, a label and example text for an optional note, and a
 * "0" hint.
 */
package org.lorriza.team.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import org.lorriza.team.ui.theme.LorriZaRed
import org.lorriza.team.ui.theme.TextSecondary

internal object ComposableSingletonsCashCountScreenKt {
    /**
     * The LazyItemScope receiver means this and the two headings below can only be invoked from
     * lazy-list item content.
     */
    internal val screenHeader: @Composable LazyItemScope.() -> Unit = {
        Text("Kassensturz & Schichtabschluss", color = LorriZaRed, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Text(
        "Zähle alle Münzen und Scheine der Café-Kasse.",
        color = TextSecondary,
        fontSize = 13.sp
      )
    }

    /**
     * The "1." and "2." numbering is hard-coded, so reordering sections means editing these
     * strings.
     */
    internal val banknotesHeading: @Composable LazyItemScope.() -> Unit = {
        Text("1. Geldscheine zählen", fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }

    internal val coinsHeading: @Composable LazyItemScope.() -> Unit = {
        Text("2. Münzen zählen", fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }

    internal val countNoteLabel: @Composable () -> Unit = {
        Text("Notiz zum Kassensturz (optional)")
    }

    internal val countNotePlaceholder: @Composable () -> Unit = {
        Text("z. B. 50 € Sockel in Kasse belassen, Rest im Tresor")
    }

    internal val zeroPlaceholder: @Composable () -> Unit = {
        Text("0", fontSize = 13.sp)
    }
}
