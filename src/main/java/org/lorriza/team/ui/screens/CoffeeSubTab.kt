/*
 * Lists the coffee sub-tabs in declaration order, each carrying a German and a Polish display
 * label.
 */
package org.lorriza.team.ui.screens

enum class CoffeeSubTab(val labelDe: String, val labelPl: String) {
    CHECKIN      ("Check-In",    "Check-In"),
    CHECKOUT     ("Check-Out",   "Check-Out"),
    MAINTENANCE  ("Wartung",     "Konserwacja"),
    DESCALING    ("Entkalken",   "Odkamienianie"),
    CONSUMABLES  ("Vorrat",      "Zapasy"),
    ADMIN        ("Admin",       "Admin")
}
