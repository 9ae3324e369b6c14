package org.lorriza.team.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.lorriza.team.data.KioskItem
import org.lorriza.team.ui.theme.LorriZaRed
import org.lorriza.team.ui.theme.TextPrimary
import org.lorriza.team.ui.theme.TextSecondary

/** Body of an article card: name, price and, once in the cart, a badge with the quantity. */
@Composable
internal fun KioskCardContent(item: KioskItem, quantity: Int) {
    Box(modifier = Modifier.fillMaxWidth().padding(10.dp)) {
        Column(modifier = Modifier.fillMaxWidth()) {
            Text(item.name, color = TextPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 2)
            Text(formatEuro(item.priceCents), color = TextSecondary, fontSize = 13.sp)
        }
        if (quantity > 0) {
            Box(
                modifier = Modifier.align(Alignment.TopEnd).size(22.dp).background(LorriZaRed, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                Text("$quantity", color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            }
        }
    }
}

/** Cents as euros in CartItem's form, e.g. 750 gives "7.50 €" (or "7,50 €"). */
internal fun formatEuro(cents: Int): String = "%.2f €".format(cents / 100.0)

/** A typed euro amount ("2,50" or "2.50") in cents; null when it is no number. */
internal fun parseEuroCents(text: String): Int? =
    text.trim().replace(',', '.').toBigDecimalOrNull()?.movePointRight(2)?.setScale(0, java.math.RoundingMode.HALF_UP)?.toInt()
