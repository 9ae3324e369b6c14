package org.lorriza.team.ui

import androidx.compose.runtime.compositionLocalOf

// Platform context made available to shared screen code; null unless provided.
val LocalContext = compositionLocalOf<Any?> { null }
