/*
 * Wraps composable content in MaterialTheme using a single fixed light color scheme built from the
 * brand colors.
 */
package org.lorriza.team.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Maps the brand colors onto Material roles, for example primary as the brand red with white
 * content on it. Roles not listed keep lightColorScheme's defaults.
 */
private val LightColorScheme = lightColorScheme(
    primary           = LorriZaRed,
    onPrimary         = Color.White,
    primaryContainer  = LorriZaCream,
    onPrimaryContainer = LorriZaDarkRed,
    secondary         = AccentAmber,
    onSecondary       = Color.White,
    background        = LightBackground,
    onBackground      = TextPrimary,
    surface           = LightSurface,
    onSurface         = TextPrimary,
    outline           = LorriZaBorder,
)

@Composable
fun LorriZaTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    MaterialTheme(
        colorScheme = LightColorScheme,
        content = content
    )
}
