/*
 * Pairs a kiosk item with a quantity and derives its totals.
 */
package org.lorriza.team.data

data class CartItem(val item: KioskItem, val quantity: Int) {
    val totalCents: Int get() = item.priceCents * quantity
    /**
     * Uses the default locale, so 1250 cents may read "12,50 €".
     */
    val totalEurFormatted: String get() = "%.2f €".format(totalCents / 100.0)
}
