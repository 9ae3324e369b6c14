/*
 * Turns a per-tab key function into a per-index one by passing items[index] to key; an index
 * outside items throws.
 */
package org.lorriza.team.ui.screens

import kotlin.jvm.internal.Lambda

class SubTabItemsKey(
    private val key: (CoffeeSubTab) -> Any?,
    private val items: List<CoffeeSubTab>
) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key(
            items[index]
        )
    }
}
