package org.lorriza.team.ui.screens

import androidx.compose.runtime.MutableState

/** Sprache der Saeco-Beschriftungen; [code] ist der Sprachcode, den die Daten kennen. */
enum class AppLanguage(val code: String) { DE("de"), PL("pl") }

fun readLang(state: MutableState<AppLanguage>): String = state.value.code
