/*
 * Runs the platform database under Robolectric and checks that updateItemBarcode sets only the
 * barcode of a stored kiosk item, leaving the other upserted fields as they were.
 */
package org.lorriza.team.data

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LocalStorageTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test fun articleSavedAndBarcodeLinked() {
        val db = createPlatformDatabase(context)
        db.upsertSingleKioskItem(KioskItem("a3", "Keks", 150, 50, null, ItemCategory.SNACKS))
        db.updateItemBarcode("a3", "4000000000042")
        assertEquals(listOf(KioskItem("a3", "Keks", 150, 50, "4000000000042", ItemCategory.SNACKS)), db.getAllKioskItems())
    }
}
