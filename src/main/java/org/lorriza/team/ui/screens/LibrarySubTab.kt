/*
 * Lists the library sub-tabs, each with a single display title.
 */
package org.lorriza.team.ui.screens

enum class LibrarySubTab(val title: String) {
    CATALOG("Katalog & Suche"),
    COUNTER("Ausleihe / Rückgabe"),
    ACCOUNT_SERVICE("Kontoservice & Gebühr")
}
