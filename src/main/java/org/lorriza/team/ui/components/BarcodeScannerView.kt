// Stand-in for the camera barcode/QR scanner: a camera can't be had here, so the code (EAN barcode
// or club member QR token) is typed into a text field and handed on with "Übernehmen".
package org.lorriza.team.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.lorriza.team.ui.theme.LorriZaDark
import org.lorriza.team.ui.theme.LorriZaRed

/** Hands each entered code to onScanned (the field empties for the next one); onClose leaves the scanner. */
@Composable
fun BarcodeScannerView(onScanned: (String) -> Unit, onClose: () -> Unit) {
    var code by remember { mutableStateOf("") }
    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("Scanner", fontSize = 18.sp, color = LorriZaDark)
        Text("Code eingeben (Barcode oder Mitglieds-QR)", fontSize = 13.sp)
        OutlinedTextField(
            value = code,
            onValueChange = { code = it },
            label = { Text("Code") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            modifier = Modifier.fillMaxWidth().testTag("scanner_input"),
        )
        Button(
            onClick = {
                val scanned = code.trim()
                code = ""
                onScanned(scanned)
            },
            enabled = code.isNotBlank(),
            modifier = Modifier.fillMaxWidth(),
        ) { Text("Übernehmen") }
        Button(
            onClick = onClose,
            colors = ButtonDefaults.buttonColors(containerColor = LorriZaRed),
            modifier = Modifier.fillMaxWidth(),
            content = ComposableSingletonsBarcodeScannerViewKt.scannerCloseLabel,
        )
    }
}
