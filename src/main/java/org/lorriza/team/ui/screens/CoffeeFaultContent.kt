/*
 * Renders one coffee-machine fault as a card showing its severity, title, optional description and
 * reporter, with a button that marks the fault resolved. The button launches a coroutine on the
 * caller's scope and sends the resolution with the member id and code from preferences. On success
 * it shows a toast and reloads the machine through the loading, error and status states the caller
 * passes in.
 */
package org.lorriza.team.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.lorriza.team.data.BriefingCoffeeApiClient
import org.lorriza.team.data.CoffeeFaultItem
import org.lorriza.team.data.CoffeeStatusData
import org.lorriza.team.data.TeamPreferences
import org.lorriza.team.ui.Toast
import org.lorriza.team.ui.theme.TextSecondary

@Composable
internal fun ColumnScope.CoffeeFaultContent(
    item: CoffeeFaultItem,
    scope: CoroutineScope,
    preferences: TeamPreferences,
    context: Any,
    isLoading: MutableState<Boolean>,
    errorMsg: MutableState<String>,
    status: MutableState<CoffeeStatusData>
) {
    Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Severity is upper-cased in brackets before the title, so severity "high" shows as
        // "[HIGH] ...".
        Text("[${item.severity.uppercase()}] ${item.title}", fontWeight = FontWeight.Bold, fontSize = 13.sp, color = Color(0xFF991B1B))
        // A description that is null, empty or only whitespace is left out.
        if (!item.description.isNullOrBlank()) {
            Text(item.description, fontSize = 12.sp)
        }
        Text("Gemeldet von ${item.reportedByName}", fontSize = 11.sp, color = TextSecondary)
        Button(
            onClick = {
                scope.launch {
                    // Each press sends the same fixed note and true flag, whatever the fault.
                    val res = BriefingCoffeeApiClient.resolveCoffeeFault(
                        item.id,
                        "In App behoben & geprüft",
                        true,
                        preferences.memberId,
                        preferences.memberCode
                    )
                    // A failed result shows no toast and triggers no reload.
                    if (res.isSuccess) {
                        Toast.makeText(context, "Störung behoben & Maschine freigegeben!", Toast.LENGTH_SHORT).show()
                        // The reload only writes to the caller's states.
                        reloadCoffeeMachine(scope, isLoading, errorMsg, preferences, status)
                    }
                }
            },
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF059669))
        ) { Text("Behoben & Prüfung OK") }
    }
}
