/*
 * Turns a per-tab contentType function into a per-index one by passing items[index] to
 * contentType, so an index outside items throws.
 */
package org.lorriza.team.ui.screens

import kotlin.jvm.internal.Lambda

class SubTabItemsContentType(
    private val contentType: (CoffeeSubTab) -> Any?,
    private val items: List<CoffeeSubTab>
) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(
            items[index]
        )
    }
}
