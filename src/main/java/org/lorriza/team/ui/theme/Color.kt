/*
 * Defines the app's fixed color constants and a parser that turns hex strings into colors,
 * returning a default for missing or malformed input.
 */
package org.lorriza.team.ui.theme

import androidx.compose.ui.graphics.Color

// Sprachcafé brand colors
val LorriZaRed      = Color(0xFF8B1E2D)
val LorriZaDarkRed  = Color(0xFF66121E)
val LorriZaCream    = Color(0xFFFAF5EB)
val LorriZaDark     = Color(0xFF1D1B1A)

val LorriZaBorder   = Color(0xFFE2D8CC)
val AccentAmber        = Color(0xFFD97706)
val AccentGreen        = Color(0xFF16A34A)
val AccentBlue         = Color(0xFF2563EB)
val LightBackground    = Color(0xFFF9F7F4)
val LightSurface       = Color(0xFFFFFFFF)
val TextPrimary        = Color(0xFF1F2937)
val TextSecondary      = Color(0xFF6B7280)

// Parses "RRGGBB" (opaque) or "AARRGGBB", with optional leading '#'; falls back to defaultColor.
fun parseHexColor(colorStr: String?, defaultColor: Color = LorriZaRed): Color {
    if (colorStr.isNullOrBlank()) return defaultColor
    return try {
        val str = colorStr.trim().removePrefix("#")
        val hex = str.toLong(16)
        // Six or fewer digits get full alpha OR-ed in, so "1E2D" becomes 0xFF001E2D; longer
        // strings keep their own alpha byte.
        if (str.length <= 6) Color(hex or 0xFF000000L) else Color(hex)
    } catch (e: Exception) {
        defaultColor
    }
}
