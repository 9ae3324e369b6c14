package org.lorriza.team.data

import java.util.Locale

object BfdBreakCalculator {
    fun isBfdSphere(sphere: String?): Boolean {
        // Null never matches; case and surrounding spaces are ignored.
        val s = (sphere ?: "").trim().lowercase(Locale.ROOT)
        return s == "bfd"
    }

    // Over 9 hours gross requires 45 minutes of break, over 6 hours requires 30.
    fun requiredBreakMinutes(grossMinutes: Int): Int {
        return when {
            // Thresholds are strict: exactly 540 yields 30, exactly 360 yields 0.
            grossMinutes > 540 -> 45
            grossMinutes > 360 -> 30
            else -> 0
        }
    }
}
