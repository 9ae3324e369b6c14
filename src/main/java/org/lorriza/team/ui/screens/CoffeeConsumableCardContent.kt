/*
 * Renders the card for one coffee consumable: its localized name in bold, then a row of three
 * filter chips for the status codes "ok", "low" and "empty". A chip shows as selected when the
 * item's current status equals its code. Clicking a chip runs a handler from coffeeChipClick,
 * which gets the shared loading, error and status holders, so the result of a status change
 * reaches the screen through those holders.
 */
package org.lorriza.team.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import org.lorriza.team.data.CoffeeConsumableItem
import org.lorriza.team.data.CoffeeStatusData
import org.lorriza.team.data.TeamPreferences

class CoffeeConsumableCardContent(
    private val item: CoffeeConsumableItem,
    private val langState: MutableState<AppLanguage>,
    private val scope: CoroutineScope,
    private val prefs: TeamPreferences,
    private val isLoadingState: MutableState<Boolean>,
    private val errorMsgState: MutableState<String>,
    private val statusState: MutableState<CoffeeStatusData>
) {
    @Composable
    fun ColumnScope.Content() {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The language goes through readLang on each composition, so the shown name follows
            // the current value of langState.
            Text(item.localizedName(readLang(langState)), fontSize = 13.sp, fontWeight = FontWeight.Bold)
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                // The code in each pair is both what item.status is compared against and what the
                // click handler sends; the label is only displayed.
                listOf(
                    "ok" to "\uD83D\uDFE2 Vorhanden",
                    "low" to "\uD83D\uDFE1 Knapp",
                    "empty" to "\uD83D\uDD34 Leer"
                ).forEach { (code, label) ->
                    val chipClick = remember(scope, item, code, prefs) {
                        coffeeChipClick(
                            s = code,
                            scope = scope,
                            item = item,
                            prefs = prefs,
                            isLoadingState = isLoadingState,
                            errorMsgState = errorMsgState,
                            statusState = statusState
                        )
                    }
                    // With weight 1f on each of the three chips, the row width is split into equal
                    // thirds. A status that matches none of the three codes leaves every chip
                    // unselected.
                    FilterChip(
                        modifier = Modifier.weight(1f),
                        selected = item.status == code,
                        onClick = chipClick,
                        label = { Text(label) }
                    )
                }
            }
        }
    }
}
