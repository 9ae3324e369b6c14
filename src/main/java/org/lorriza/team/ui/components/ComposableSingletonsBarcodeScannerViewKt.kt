/*
 * Holds a reusable row-scope composable that renders the scanner's close label in bold white text,
 * for use as button content.
 */
package org.lorriza.team.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

object ComposableSingletonsBarcodeScannerViewKt {
    val scannerCloseLabel: @Composable RowScope.() -> Unit = {
        Text("Scanner schließen", color = Color.White, fontWeight = FontWeight.Bold)
    }
}
