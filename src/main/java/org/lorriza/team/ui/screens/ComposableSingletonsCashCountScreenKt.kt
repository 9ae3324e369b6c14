package org.lorriza.team.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import org.lorriza.team.ui.theme.LorriZaRed

@Suppress("ktlint:standard:function-naming", "ktlint:standard:property-naming")
internal object `ComposableSingletons$CashCountScreenKt` {
    /**
     * As a LazyItemScope extension, this header only works as lazy list item content.
     */
    internal val `lambda$992772199`: @Composable LazyItemScope.() -> Unit = {
        Text("Kassensturz & Schichtabschluss", color = LorriZaRed, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Text(
        "Zähle alle Münzen und Scheine der Café-Kasse.",
        color = Color(0xFF6B7280),
        fontSize = 13.sp
      )
    }

    internal val `lambda$-1646434257`: @Composable LazyItemScope.() -> Unit = {
        Text("1. Geldscheine zählen", fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }

    internal val `lambda$718031213`: @Composable LazyItemScope.() -> Unit = {
        Text("2. Münzen zählen", fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }

    internal val `lambda$739716208`: @Composable () -> Unit = {
        Text("Notiz zum Kassensturz (optional)")
    }

    internal val `lambda$-1299747279`: @Composable () -> Unit = {
        Text("z. B. 50 € Sockel in Kasse belassen, Rest im Tresor")
    }

    internal val `lambda$-551242274`: @Composable () -> Unit = {
        Text("0", fontSize = 13.sp)
    }
}
