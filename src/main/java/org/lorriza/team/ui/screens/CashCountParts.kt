/*
 * Provides the building blocks of the cash count: the denomination lists in cents, euro labels,
 * one editable row per denomination and the summary card. Every DenominationRow shares one
 * caller-owned map from denomination cents to typed count text, and each row replaces only its own
 * entry. The summary card computes nothing itself. It shows amounts the caller already derived,
 * apart from the base field, whose text state it edits in place.
 */
package org.lorriza.team.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.lorriza.team.ui.theme.AccentGreen
import org.lorriza.team.ui.theme.LorriZaRed
import org.lorriza.team.ui.theme.TextSecondary

/** Banknotes and coins of the register, in cents. */
internal val NOTE_CENTS = listOf(50000, 20000, 10000, 5000, 2000, 1000, 500)
/**
 * Both lists run from largest to smallest. Their values also serve as keys in the count map and as
 * suffixes of the row test tags, so each value must stay unique across both lists.
 */
internal val COIN_CENTS = listOf(200, 100, 50, 20, 10, 5, 2, 1)

/**
 * Amounts of 100 cents and up are shown in whole euros by integer division, smaller ones in cents:
 * 20000 gives "500 €" for 50000, "200 €" for 20000, "2 €" for 200, and 50 gives "50 ct". An amount
 * such as 150 would lose its cents, but no listed denomination is like that.
 */
private fun denominationLabel(cents: Int): String = if (cents >= 100) "${cents / 100} €" else "$cents ct"

/**
 * Only a strictly positive amount gets a leading "+". Zero and negative amounts get exactly what
 * formatEuro returns for them.
 */
internal fun signedEuro(cents: Int): String = (if (cents > 0) "+" else "") + formatEuro(cents)

/** One denomination: its label, the number of pieces and their value. */
@Composable
internal fun DenominationRow(cents: Int, counts: MutableState<Map<Int, String>>) {
    // A denomination without an entry shows an empty field, so the placeholder is visible.
    val text = counts.value[cents] ?: ""
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(denominationLabel(cents), modifier = Modifier.weight(1f), fontSize = 14.sp, fontWeight = FontWeight.Bold)
        OutlinedTextField(
            value = text,
            onValueChange = { v -> counts.value = counts.value + (cents to v.filter { it.isDigit() }) },
            placeholder = ComposableSingletonsCashCountScreenKt.zeroPlaceholder,
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            modifier = Modifier.width(96.dp).testTag("count_$cents"),
        )
        // The row value is denomination times count, for example 2000 cents times "3" gives 6000.
        // Empty text, or a digit string too large for Int, counts as 0.
        Text(formatEuro(cents * (text.toIntOrNull() ?: 0)), modifier = Modifier.width(88.dp).padding(start = 8.dp), fontSize = 13.sp, color = TextSecondary)
    }
}

@Composable
private fun SummaryLine(label: String, value: String, bold: Boolean = false) {
    val weight = if (bold) FontWeight.Bold else FontWeight.Normal
    Row(modifier = Modifier.fillMaxWidth()) {
        Text(label, modifier = Modifier.weight(1f), fontSize = 14.sp, fontWeight = weight)
        Text(value, fontSize = 14.sp, fontWeight = weight)
    }
}

/** Counted against expected (opening float and the session's bookings), the difference, the base kept and the skim. */
@Composable
internal fun CashCountSummary(
    countedCents: Int,
    openingCents: Int,
    salesCents: Int,
    donationsCents: Int,
    libraryFeesCents: Int,
    payoutsCents: Int,
    expectedCents: Int,
    diffCents: Int,
    baseInput: MutableState<String>,
    skimCents: Int,
) {
    Card(
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            SummaryLine("Gezählt", formatEuro(countedCents), bold = true)
            SummaryLine("Anfangsbestand", formatEuro(openingCents))
            SummaryLine("+ Verkäufe", formatEuro(salesCents))
            SummaryLine("+ Spenden", formatEuro(donationsCents))
            SummaryLine("+ Bibliotheksgebühren", formatEuro(libraryFeesCents))
            SummaryLine("− Auszahlungen", formatEuro(payoutsCents))
            SummaryLine("Soll", formatEuro(expectedCents), bold = true)
            // Green only when counted and expected match to the cent; any surplus or shortfall
            // turns red.
            Text(
                "Differenz: ${signedEuro(diffCents)}",
                color = if (diffCents == 0) AccentGreen else LorriZaRed,
                fontSize = 16.sp, fontWeight = FontWeight.Bold
            )
            // The base text is stored unfiltered. The caller parses it into cents and derives the
            // skim shown in the last line.
            OutlinedTextField(
                baseInput.value, { baseInput.value = it },
                label = { Text("Sockel in der Kasse (€)") }, singleLine = true,
                modifier = Modifier.fillMaxWidth().testTag("cash_base"),
            )
            SummaryLine("Abschöpfung (Tresor)", formatEuro(skimCents), bold = true)
        }
    }
}
