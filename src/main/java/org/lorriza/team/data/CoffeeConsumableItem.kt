/*
 * Item record whose status defaults to "ok" and whose name comes in two languages.
 */
package org.lorriza.team.data

data class CoffeeConsumableItem(
    val id: String,
    val nameDe: String,
    val namePl: String,
    val articleRef: String? = null,
    val status: String = "ok",
    val requiresMilkSystem: Boolean = false,
    val isSparePart: Boolean = false,
    val updatedBy: String? = null,
) {
    /**
     * Uses namePl only when lang is "pl" and namePl is not blank; any other lang, or "pl" with a
     * blank namePl, returns nameDe.
     */
    fun localizedName(lang: String) = if (lang == "pl" && namePl.isNotBlank()) namePl else nameDe
}
