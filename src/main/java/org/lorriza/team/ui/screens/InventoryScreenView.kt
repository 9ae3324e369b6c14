/*
 * Shows an inventory count screen. Articles from the local database become count items, which the
 * user filters by category and by text or a scanned barcode, adjusts with step buttons, optionally
 * splits into batches, and finally submits in one request. The count list and the batch map live
 * in remembered snapshot state inside InventoryScreen. InventoryRow and BatchDialog only report
 * changes back through callbacks, and the screen applies them through setCount or by editing the
 * map. On first composition the local list is shown, then rebuilt after the portal's article list
 * has been written into the database. Submitting needs a member name in prefs.
 */
package org.lorriza.team.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.lorriza.team.data.ApiClient
import org.lorriza.team.data.InventoryBatchEntry
import org.lorriza.team.data.InventoryCountItem
import org.lorriza.team.data.InventorySyncItem
import org.lorriza.team.data.ItemCategory
import org.lorriza.team.data.TeamDatabaseHelper
import org.lorriza.team.data.TeamPreferences
import org.lorriza.team.ui.LocalContext
import org.lorriza.team.ui.Toast
import org.lorriza.team.ui.components.BarcodeScannerView
import org.lorriza.team.ui.theme.LorriZaRed
import org.lorriza.team.ui.theme.TextSecondary

/** One editable batch row of the batch dialog: quantity, best-before date and lot as typed. */
private class BatchDraft(quantity: String, mhd: String, lot: String) {
    /**
     * Each field is its own state, so typing into one text field recomposes the dialog without
     * replacing the draft object.
     */
    val quantity = mutableStateOf(quantity)
    val mhd = mutableStateOf(mhd)
    val lot = mutableStateOf(lot)
}

/** The articles of the local database as count items; counts already made are kept by id. */
private fun loadCountItems(db: TeamDatabaseHelper, items: SnapshotStateList<InventoryCountItem>) {
    // Counts are keyed by id before the list is rebuilt: if article A was counted 4, A keeps 4
    // after a reload, an article new in the database starts at 0, and one no longer in the
    // database is dropped.
    val counted = items.associate { it.id to it.countedQuantity }
    val fresh = db.getAllKioskItems().map { k ->
        InventoryCountItem(k.id, k.name, k.category, k.barcode, counted[k.id] ?: 0)
    }
    // Clearing and then adding replaces the contents in place, so every composable reading this
    // same state list sees the new rows.
    items.clear()
    items.addAll(fresh)
}

@Composable
fun InventoryScreen(prefs: TeamPreferences, db: TeamDatabaseHelper, navigate: (String) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope { Dispatchers.Main }
    val countItems = remember { mutableStateListOf<InventoryCountItem>() }
    // Batches by article id, filled only by the batch dialog's apply step and removed with the
    // article. The list size is shown on the row button, and the lists are sent with the
    // submission.
    val batches = remember { mutableStateMapOf<String, List<InventoryBatchEntry>>() }
    val search = remember { mutableStateOf("") }
    val selectedCategory = remember { mutableStateOf<ItemCategory?>(null) }
    val showScanner = remember { mutableStateOf(false) }
    val batchItem = remember { mutableStateOf<InventoryCountItem?>(null) }
    val isSubmitting = remember { mutableStateOf(false) }

    // Local articles first, then the portal's list stored locally and shown again.
    LaunchedEffect(Unit) { withContext(Dispatchers.Main) {
        loadCountItems(db, countItems)
        // On failure the result is ignored and the locally loaded list stays. On success each
        // article is upserted and the list is rebuilt, which keeps counts already made through
        // loadCountItems.
        ApiClient.fetchArticles().onSuccess { list ->
            list.forEach { db.upsertSingleKioskItem(it) }
            loadCountItems(db, countItems)
        }
    } }

    // The filter is recomputed on each recomposition. An item shows when it matches the chosen
    // category (none chosen means all) and, for a non-empty trimmed query, when its name contains
    // the query ignoring case or its barcode contains it exactly as typed; a null barcode never
    // matches.
    val query = search.value.trim()
    val shown = countItems.filter { item ->
        (selectedCategory.value == null || item.category == selectedCategory.value) &&
            (query.isEmpty() || item.name.contains(query, ignoreCase = true) ||
                item.barcode?.contains(query) == true)
    }

    // Replaces the item at its index with a copy so the state list registers the change. Negative
    // values become 0: pressing −1 at 0 gives -1, which is stored as 0. An id no longer in the
    // list is ignored.
    fun setCount(item: InventoryCountItem, qty: Int) {
        val i = countItems.indexOfFirst { it.id == item.id }
        if (i >= 0) countItems[i] = countItems[i].copy(countedQuantity = qty.coerceAtLeast(0))
    }

    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        Text("Inventur", color = LorriZaRed, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Text("Gezählt von: ${prefs.memberName ?: "–"}", color = TextSecondary, fontSize = 13.sp)
        Spacer(modifier = Modifier.height(8.dp))

        // The scanner takes the place of the search field. A scanned code becomes the search text,
        // so the list narrows to items whose barcode contains it.
        if (showScanner.value) {
            BarcodeScannerView(
                onScanned = { code -> search.value = code; showScanner.value = false },
                onClose = { showScanner.value = false }
            )
        } else {
            OutlinedTextField(
                value = search.value,
                onValueChange = { search.value = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = ComposableSingletonsInventoryScreen.searchPlaceholder,
                leadingIcon = ComposableSingletonsInventoryScreen.searchIcon,
                trailingIcon = { IconButton(onClick = { showScanner.value = true }, content = ComposableSingletonsInventoryScreen.scanIcon) },
                singleLine = true
            )
        }

        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            item {
                FilterChip(
                    selected = selectedCategory.value == null,
                    onClick = { selectedCategory.value = null },
                    label = { Text("Alle") }
                )
            }
            itemCategoryChips(ItemCategory.entries, selectedCategory)
        }

        LazyColumn(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The empty message is an extra list item; shown can be empty because of the filters
            // or because no articles have loaded yet.
            if (shown.isEmpty()) {
                item { Text("Keine Artikel gefunden.", color = TextSecondary) }
            }
            items(shown, key = { it.id }) { item ->
                InventoryRow(
                    item = item,
                    batchCount = batches[item.id]?.size ?: 0,
                    onCount = { setCount(item, it) },
                    onRemove = { countItems.removeAll { it.id == item.id }; batches.remove(item.id) },
                    onBatches = { batchItem.value = item }
                )
            }
        }

        // Without a member name the user gets a message, is sent to SHIFT_START, and nothing is
        // submitted. Otherwise every entry of countItems is submitted, not only the filtered ones
        // and including those still at 0, each with its batch list or null.
        Button(
            onClick = {
                val countedBy = prefs.memberName
                if (countedBy == null) {
                    Toast.makeText(context, "Bitte zuerst auswählen, wer die App nutzt.", Toast.LENGTH_LONG).show()
                    navigate("SHIFT_START")
                    return@Button
                }
                isSubmitting.value = true
                val syncItems = countItems.map { InventorySyncItem(it.id, it.countedQuantity, batches[it.id]) }
                scope.launch {
                    // isSubmitting is reset once the call returns, whatever the result, which
                    // enables the button again; on success the message reports how many articles
                    // were sent.
                    val result = ApiClient.submitDetailedInventorySync(syncItems, countedBy)
                    isSubmitting.value = false
                    result.onSuccess {
                        Toast.makeText(context, "Inventur übermittelt (${syncItems.size} Artikel).", Toast.LENGTH_SHORT).show()
                    }.onFailure { e ->
                        Toast.makeText(context, "Fehler: ${e.message}", Toast.LENGTH_LONG).show()
                    }
                }
            },
            enabled = !isSubmitting.value && countItems.isNotEmpty(),
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            colors = ButtonDefaults.buttonColors(containerColor = LorriZaRed)
        ) {
            Text("Inventur abschicken")
        }
    }

    // The dialog shows whenever batchItem is set; both dismiss and apply clear it, which closes
    // the dialog.
    batchItem.value?.let { item ->
        BatchDialog(
            item = item,
            existing = batches[item.id].orEmpty(),
            onDismiss = { batchItem.value = null },
            onApply = { entries ->
                if (entries.isEmpty()) {
                    // Applying with no valid rows only drops the batches and leaves the count as
                    // it was. With rows, the count becomes their sum: rows of 3 and 2 set the
                    // count to 5.
                    batches.remove(item.id)
                } else {
                    batches[item.id] = entries
                    setCount(item, entries.sumOf { it.quantity })
                }
                batchItem.value = null
            }
        )
    }
}

/**
 * One card per article: its name and barcode, the current count, a remove button, step buttons for
 * −1, +1 and +5, and a button that opens the batch dialog and shows the batch count when it is
 * above 0.
 */
@Composable
private fun InventoryRow(
    item: InventoryCountItem,
    batchCount: Int,
    onCount: (Int) -> Unit,
    onRemove: () -> Unit,
    onBatches: () -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(item.name, fontWeight = FontWeight.Bold, fontSize = 15.sp)
                    Text(item.barcode ?: "Kein Barcode", color = TextSecondary, fontSize = 12.sp)
                }
                Text("${item.countedQuantity}", fontSize = 20.sp, fontWeight = FontWeight.Bold)
                IconButton(onClick = onRemove, content = ComposableSingletonsInventoryScreen.removeIcon)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                val small = PaddingValues(horizontal = 4.dp)
                // The step buttons pass the new total, not a delta; the screen's setCount clamps
                // it at 0.
                OutlinedButton(onClick = { onCount(item.countedQuantity - 1) }, Modifier.weight(1f), contentPadding = small, content = ComposableSingletonsInventoryScreen.minusOneButtonContent)
                OutlinedButton(onClick = { onCount(item.countedQuantity + 1) }, Modifier.weight(1f), contentPadding = small, content = ComposableSingletonsInventoryScreen.plusOneButtonContent)
                OutlinedButton(onClick = { onCount(item.countedQuantity + 5) }, Modifier.weight(1f), contentPadding = small, content = ComposableSingletonsInventoryScreen.plusFiveButtonContent)
                TextButton(onClick = onBatches) {
                    Text(if (batchCount > 0) "MHD / Charge ($batchCount)" else "MHD / Charge", fontSize = 12.sp)
                }
            }
        }
    }
}

@Composable
private fun BatchDialog(
    item: InventoryCountItem,
    existing: List<InventoryBatchEntry>,
    onDismiss: () -> Unit,
    onApply: (List<InventoryBatchEntry>) -> Unit
) {
    // Drafts are remembered per item id, so edits survive recomposition while the dialog stays
    // open. With no saved batches, one row is prefilled with the current count when it is above 0;
    // otherwise one row is built per saved batch, with a null mhd or lot shown as empty text.
    val drafts = remember(item.id) {
        mutableStateListOf<BatchDraft>().apply {
            if (existing.isEmpty()) {
                add(BatchDraft(item.countedQuantity.takeIf { it > 0 }?.toString() ?: "", "", ""))
            } else {
                existing.forEach { add(BatchDraft(it.quantity.toString(), it.mhdDate ?: "", it.batchNumber ?: "")) }
            }
        }
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Chargen: ${item.name}", modifier = Modifier.weight(1f))
                IconButton(onClick = onDismiss, content = ComposableSingletonsInventoryScreen.closeIcon)
            }
        },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                drafts.forEachIndexed { i, draft ->
                    if (i > 0) HorizontalDivider()
                    // Non-digit characters are stripped as the user types, so "1a2" becomes "12"
                    // and the quantity text only ever holds digits.
                    OutlinedTextField(
                        value = draft.quantity.value,
                        onValueChange = { v -> draft.quantity.value = v.filter { it.isDigit() } },
                        label = { Text("Menge") },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth()
                    )
                    OutlinedTextField(
                        value = draft.mhd.value,
                        onValueChange = { draft.mhd.value = it },
                        label = ComposableSingletonsInventoryScreen.bestBeforeLabel,
                        placeholder = ComposableSingletonsInventoryScreen.bestBeforePlaceholder,
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth()
                    )
                    OutlinedTextField(
                        value = draft.lot.value,
                        onValueChange = { draft.lot.value = it },
                        label = ComposableSingletonsInventoryScreen.lotLabel,
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth()
                    )
                }
                // Adds an empty row. Rows cannot be removed here, but an empty row is skipped on
                // apply.
                TextButton(onClick = { drafts.add(BatchDraft("", "", "")) }, content = ComposableSingletonsInventoryScreen.addBatchButtonContent)
            }
        },
        confirmButton = {
            Button(
                onClick = {
                    // Rows without a quantity are left out; the count becomes the sum of the rest.
                    onApply(drafts.mapNotNull { d ->
                        val qty = d.quantity.value.toIntOrNull() ?: 0
                        // Empty text, 0, or digits too large for an Int all yield no positive
                        // number and drop the row; mhd or lot text that is empty after trimming is
                        // sent as null.
                        if (qty <= 0) null
                        else InventoryBatchEntry(
                            batchNumber = d.lot.value.trim().ifEmpty { null },
                            quantity = qty,
                            mhdDate = d.mhd.value.trim().ifEmpty { null }
                        )
                    })
                },
                colors = ButtonDefaults.buttonColors(containerColor = LorriZaRed),
                content = ComposableSingletonsInventoryScreen.applyButtonContent
            )
        }
    )
}
