/*
 * Drives ShiftAlarmReceiver directly under Robolectric and reads the posted notification back from
 * the shadow NotificationManager. The cash-active preference, written before onReceive, decides
 * both the reminder text and the screen the notification opens.
 */
package org.lorriza.team.notifications

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.lorriza.team.data.createPlatformPreferences
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShiftAlarmReceiverTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    /**
     * The receiver is expected to post under id 4242 and to put the endTime extra into the title,
     * whatever the cash state.
     */
    private fun remind(cashActive: Boolean): Notification {
        createPlatformPreferences(app).setCashActive(cashActive)
        ShiftAlarmReceiver().onReceive(app, Intent().putExtra("endTime", "14:00"))
        val n = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(4242)
        assertEquals("🌿 Schichtende steht bevor (14:00 Uhr)", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        return n
    }

    private fun Notification.bigText() = extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString()
    /**
     * contentIntent is a PendingIntent, so its wrapped Intent is read through the Robolectric
     * shadow to get the navigate_to extra.
     */
    private fun Notification.target() = shadowOf(contentIntent).savedIntent.getStringExtra("navigate_to")

    @Test fun withCashRemindsOfCashCount() {
        val n = remind(cashActive = true)
        assertTrue(n.bigText().contains("Kassensturz"))
        assertEquals("CASH_COUNT", n.target())
    }

    @Test fun withoutCashRemindsOfHandoverAndOpensBriefing() {
        val n = remind(cashActive = false)
        assertTrue(n.bigText().contains("Übergabe-Notiz"))
        assertEquals("BRIEFING", n.target())
    }
}
