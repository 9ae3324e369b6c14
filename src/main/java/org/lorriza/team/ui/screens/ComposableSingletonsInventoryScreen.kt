/*
 * Holds fixed composable lambdas that supply icon and text content for an inventory screen's
 * search field, quantity buttons and batch entry fields. Each lambda takes no parameters and reads
 * no state, so one instance is created with the object and can be passed again on every
 * recomposition. Entries typed with a RowScope receiver fit row-based content slots such as a
 * Material button's content.
 */
package org.lorriza.team.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.lorriza.team.ui.theme.LorriZaRed

object ComposableSingletonsInventoryScreen {
  internal val scanIcon: @Composable () -> Unit = @Composable {
      // The content description makes screen readers announce this icon, and the tint uses the app
      // theme's red.
      Icon(imageVector = Icons.Default.QrCodeScanner, contentDescription = "Barcode-Scan", tint = LorriZaRed)
  }

  internal val searchPlaceholder: @Composable () -> Unit = @Composable {
      Text(text = "Artikel oder Barcode suchen...")
  }
  internal val searchIcon: @Composable () -> Unit = @Composable {
      // A null contentDescription marks the icon as decorative, so accessibility services skip it.
      Icon(imageVector = Icons.Default.Search, contentDescription = null)
  }
  /**
   * This lambda only renders the label and holds no click handling.
   */
  internal val minusOneButtonContent: @Composable (RowScope.() -> Unit) = @Composable {
      Text(text = "-1", fontSize = 12.sp)
  }
  internal val plusOneButtonContent: @Composable (RowScope.() -> Unit) = @Composable {
      Text(text = "+1", fontSize = 12.sp)
  }
  internal val plusFiveButtonContent: @Composable (RowScope.() -> Unit) = @Composable {
      Text(text = "+5", fontSize = 12.sp)
  }
  internal val closeIcon: @Composable () -> Unit = @Composable {
      Icon(imageVector = Icons.Default.Close, contentDescription = "Schließen")
  }
  internal val removeIcon: @Composable () -> Unit = @Composable {
      // 0xFFEF4444 is an ARGB value whose alpha byte FF makes the red fully opaque.
      Icon(imageVector = Icons.Default.Delete, contentDescription = "Entfernen", modifier = Modifier.size(18.dp), tint = Color(0xFFEF4444))
  }
  internal val bestBeforeLabel: @Composable () -> Unit = @Composable {
      // The label names the expected year-month-day pattern, and the placeholder below is written
      // in that same pattern.
      Text(text = "MHD (JJJJ-MM-TT)")
  }
  internal val bestBeforePlaceholder: @Composable () -> Unit = @Composable {
      Text(text = "2026-12-31")
  }
  internal val lotLabel: @Composable () -> Unit = @Composable {
      Text(text = "Chargennummer / Lot (optional)")
  }
  internal val addBatchButtonContent: @Composable (RowScope.() -> Unit) = @Composable {
      // The icon has a null description because the text beside it already names the action, and
      // the 6.dp spacer keeps a gap between them in the row.
      Icon(imageVector = Icons.Default.Add, contentDescription = null, modifier = Modifier.size(16.dp))
      Spacer(modifier = Modifier.width(6.dp))
      Text(text = "Weitere Charge mit MHD hinzufügen", fontSize = 13.sp)
  }
  internal val applyButtonContent: @Composable (RowScope.() -> Unit) = @Composable {
      Text(text = "Übernehmen")
  }
}
