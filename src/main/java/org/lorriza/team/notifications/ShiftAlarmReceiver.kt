/*
 * Posts a high-priority end-of-shift reminder whenever this broadcast arrives, using the end time
 * carried in the intent. Whether the cash register is active, read from the shared preferences,
 * decides both the screen name handed to MainActivity and the long reminder text.
 */
package org.lorriza.team.notifications

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.core.app.NotificationCompat

import org.lorriza.team.MainActivity
import org.lorriza.team.data.AndroidTeamPreferences

/**
 * Erinnert an das bevorstehende Schichtende. Text und Sprungziel in der App
 * hängen davon ab, ob die Kasse aktiv ist.
 */
class ShiftAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Without an "endTime" extra the German word "bald" fills the title and text instead of a
        // clock time.
        val endTime = intent.getStringExtra("endTime") ?: "bald"
        val prefs = AndroidTeamPreferences.getInstance(context)
        val requested = if (prefs.isCashActive()) "CASH_COUNT" else "BRIEFING"
        val openAppIntent = Intent(context, MainActivity::class.java).apply {
            // NEW_TASK is needed to start an activity from a receiver context; CLEAR_TASK discards
            // the existing task so the app opens fresh.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            putExtra("navigate_to", requested)
        }
        // With the fixed request code 1001 and FLAG_UPDATE_CURRENT, each new alarm overwrites the
        // extras of the previous pending intent.
        val pendingIntent = PendingIntent.getActivity(
            context,
            1001,
            openAppIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        val text = if (prefs.isCashActive()) {
            "Deine Schicht endet um $endTime Uhr. Bitte führe Kassensturz, Saeco Check-Out und Check-out durch – danach schönen Feierabend!"
        } else {
            "Deine Schicht endet um $endTime Uhr. Bitte denke an Saeco Check-Out, Übergabe-Notiz und dein Feierabend-Ritual (Arbeitsprofil pausieren)."
        }
        // On Android 8 and later, the notification only appears if the "kassensturz_reminders"
        // channel has already been created.
        val notification = NotificationCompat.Builder(context, "kassensturz_reminders")
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle("🌿 Schichtende steht bevor ($endTime Uhr)")
            .setContentText("Check-out, Saeco & Feierabend-Ritual vorbereiten.")
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build()
        val nm =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The fixed id 4242 makes every new reminder replace the previous one instead of stacking.
        nm.notify(4242, notification)
    }
}
