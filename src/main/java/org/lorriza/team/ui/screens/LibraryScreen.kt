/*
 * Builds a library screen with three sub-tabs switched by one remembered enum state: a catalog
 * search, a counter for lending and returning books by ISBN, and a form that books a library fee
 * into the active cash session. Each section keeps its own remembered field states and a message
 * string. Each section launches ApiClient calls on one coroutine scope, created in LibraryScreen
 * on the main dispatcher, so result callbacks write Compose state on the main thread. Only the fee
 * form also writes to the local database, and only after the server accepted the booking.
 */
package org.lorriza.team.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.lorriza.team.data.ApiClient
import org.lorriza.team.data.LibraryBook
import org.lorriza.team.data.TeamDatabaseHelper
import org.lorriza.team.data.TeamPreferences
import org.lorriza.team.data.TransactionType
import org.lorriza.team.ui.theme.AccentGreen
import org.lorriza.team.ui.theme.LorriZaRed
import org.lorriza.team.ui.theme.TextSecondary

@Composable
fun LibraryScreen(prefs: TeamPreferences, db: TeamDatabaseHelper, navigate: (String) -> Unit) {
    // The selected sub-tab survives recomposition but starts on the catalog again whenever
    // LibraryScreen re-enters the composition.
    val subTab = remember { mutableStateOf(LibrarySubTab.CATALOG) }
    // The scope is remembered with the composition and passed to all three sections; coroutines
    // launched on it are cancelled when LibraryScreen leaves the composition, so a late reply
    // cannot update discarded state.
    val scope = rememberCoroutineScope { Dispatchers.Main }

    Column(modifier = Modifier.fillMaxSize()) {
        // The selected index is the enum ordinal, which matches the drawn tab position because the
        // tabs are built from the same entries in order.
        ScrollableTabRow(selectedTabIndex = subTab.value.ordinal, edgePadding = 8.dp) {
            LibrarySubTab.entries.forEach { tab ->
                Tab(selected = subTab.value == tab, onClick = { subTab.value = tab }, text = { Text(tab.title) })
            }
        }
        Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
            Text("Bibliothek", color = LorriZaRed, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            // Switching tabs removes the previous section from composition, so its remembered
            // field values and message are lost and start fresh when that tab is opened again.
            when (subTab.value) {
                LibrarySubTab.CATALOG -> LibraryCatalog(scope)
                LibrarySubTab.COUNTER -> LibraryCounter(scope)
                LibrarySubTab.ACCOUNT_SERVICE -> LibraryAccountService(scope, prefs, db)
            }
        }
    }
}

@Composable
private fun LibraryCatalog(scope: CoroutineScope) {
    val query = remember { mutableStateOf("") }
    // Null means no search has run yet, kept apart from an empty result so that the no-books hint
    // appears only after a search that found nothing.
    val books = remember { mutableStateOf<List<LibraryBook>?>(null) }
    val message = remember { mutableStateOf("") }

    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedTextField(
            value = query.value,
            onValueChange = { query.value = it },
            label = { Text("Titel, Autor oder ISBN") },
            singleLine = true,
            modifier = Modifier.weight(1f)
        )
        Button(
            onClick = {
                scope.launch {
                    // A success replaces the list and clears any earlier error; a failure keeps
                    // the last list on screen and only sets the message.
                    ApiClient.searchLibraryBooks(query.value.trim())
                        .onSuccess { books.value = it; message.value = "" }
                        .onFailure { message.value = "Fehler: ${it.message}" }
                }
            },
            colors = ButtonDefaults.buttonColors(containerColor = LorriZaRed)
        ) { Text("Suchen") }
    }
    if (message.value.isNotEmpty()) Text(message.value, color = LorriZaRed)
    val list = books.value
    if (list != null && list.isEmpty()) Text("Keine Bücher gefunden.", color = TextSecondary)
    LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(top = 8.dp)) {
        // orEmpty lets the list render nothing before the first search without a separate null
        // branch.
        items(list.orEmpty()) { book ->
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White),
                elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
            ) {
                Column(modifier = Modifier.padding(12.dp)) {
                    Text(book.title, fontWeight = FontWeight.Bold, fontSize = 15.sp)
                    Text(book.author, fontSize = 13.sp)
                    Text("ISBN: ${book.isbn}", color = TextSecondary, fontSize = 12.sp)
                    Text(
                        if (book.available) "verfügbar" else "ausgeliehen",
                        color = if (book.available) AccentGreen else LorriZaRed,
                        fontWeight = FontWeight.Bold,
                        fontSize = 13.sp
                    )
                }
            }
        }
    }
}

@Composable
private fun LibraryField(state: MutableState<String>, label: String, keyboardType: KeyboardType = KeyboardType.Text) {
    OutlinedTextField(
        value = state.value,
        onValueChange = { state.value = it },
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        modifier = Modifier.fillMaxWidth()
    )
}

@Composable
private fun LibraryCounter(scope: CoroutineScope) {
    val isbn = remember { mutableStateOf("") }
    val title = remember { mutableStateOf("") }
    val borrowerName = remember { mutableStateOf("") }
    val borrowerContact = remember { mutableStateOf("") }
    val fee = remember { mutableStateOf("") }
    val returnIsbn = remember { mutableStateOf("") }
    val message = remember { mutableStateOf("") }

    Column(modifier = Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text("Ausleihe", fontSize = 15.sp, fontWeight = FontWeight.Bold)
        LibraryField(isbn, "ISBN")
        LibraryField(title, "Titel")
        LibraryField(borrowerName, "Name der ausleihenden Person")
        LibraryField(borrowerContact, "Kontakt (E-Mail oder Telefon)")
        LibraryField(fee, "Gebühr (€)", KeyboardType.Decimal)
        Button(
            onClick = {
                scope.launch {
                    // An empty or unparsable fee falls back to 0 cents, so lending still goes
                    // ahead; title and contact may be blank, since the button only requires ISBN
                    // and borrower name. The server's success string is shown as it comes.
                    ApiClient.borrowBook(isbn.value.trim(), title.value.trim(), borrowerName.value.trim(), borrowerContact.value.trim(), (parseEuroCents(fee.value) ?: 0))
                        .onSuccess { message.value = it }
                        .onFailure { message.value = "Fehler: ${it.message}" }
                }
            },
            enabled = isbn.value.isNotBlank() && borrowerName.value.isNotBlank(),
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = LorriZaRed)
        ) { Text("Ausleihen") }

        HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))
        Text("Rückgabe", fontSize = 15.sp, fontWeight = FontWeight.Bold)
        LibraryField(returnIsbn, "ISBN des zurückgegebenen Buchs")
        OutlinedButton(
            onClick = {
                scope.launch {
                    // Only the ISBN is sent; on success a fixed text replaces the message, and the
                    // ISBN field keeps its value.
                    ApiClient.returnBook(returnIsbn.value.trim())
                        .onSuccess { message.value = "Buch zurückgenommen." }
                        .onFailure { message.value = "Fehler: ${it.message}" }
                }
            },
            enabled = returnIsbn.value.isNotBlank(),
            modifier = Modifier.fillMaxWidth()
        ) { Text("Zurückgeben") }

        // Lending and return share this one message, so it shows the outcome of whichever call
        // finished last.
        if (message.value.isNotEmpty()) Text(message.value, fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun LibraryAccountService(scope: CoroutineScope, prefs: TeamPreferences, db: TeamDatabaseHelper) {
    val amount = remember { mutableStateOf("") }
    // Prefilled purpose; it can be edited or emptied and is sent without trimming.
    val purpose = remember { mutableStateOf("Bibliotheksgebühr") }
    val payer = remember { mutableStateOf("") }
    val message = remember { mutableStateOf("") }

    Column(modifier = Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text("Gebühr in die Kasse buchen", fontSize = 15.sp, fontWeight = FontWeight.Bold)
        LibraryField(amount, "Betrag (€)", KeyboardType.Decimal)
        LibraryField(purpose, "Zweck")
        LibraryField(payer, "Name (optional)")
        Button(
            onClick = {
                val sessionId = prefs.activeSessionId
                val cents = parseEuroCents(amount.value) ?: 0
                if (sessionId == null) {
                    // The session is checked before anything is launched, so without an active
                    // session no request is sent and no local row is written.
                    message.value = "Keine aktive Kassensitzung – bitte zuerst eine Schicht mit Kasse starten."
                    return@Button
                }
                val name = payer.value.trim().ifEmpty { null }
                scope.launch {
                    // The type goes to the server as the enum name and to the local database as
                    // the enum itself; a blank payer is sent as null. The cents value was parsed
                    // at click time from the current field text.
                    ApiClient.addTransaction(sessionId, TransactionType.LIBRARY_FEE.name, cents, purpose.value, name, null)
                        .onSuccess {
                            // Booked locally too, so the Kassensturz counts the fee.
                            db.addTransaction(sessionId, TransactionType.LIBRARY_FEE, cents, purpose.value, name)
                            // For example, 1250 cents shows as 12,50 €, because Locale.GERMANY
                            // formats with a decimal comma.
                            message.value = "Gebühr gebucht: ${String.format(Locale.GERMANY, "%.2f", cents / 100.0)} €"
                            // Clearing the amount disables the button until a new positive amount
                            // is typed; the purpose stays for the next booking.
                            amount.value = ""
                            payer.value = ""
                        }
                        .onFailure { message.value = "Fehler: ${it.message}" }
                }
            },
            enabled = (parseEuroCents(amount.value) ?: 0) > 0,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = LorriZaRed)
        ) { Text("Gebühr buchen") }
        // Shows either the missing-session hint, the booking confirmation or the server error,
        // whichever was set last.
        if (message.value.isNotEmpty()) Text(message.value, fontWeight = FontWeight.Bold)
    }
}
