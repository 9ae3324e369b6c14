/*
 * Turns a per-item contentType function into a per-index one: invoke(i) returns
 * contentType(items[i]), so an index past the end throws.
 */
package org.lorriza.team.ui.screens

import org.lorriza.team.data.CoffeeConsumableItem
import kotlin.jvm.internal.Lambda

class ConsumableItemsContentType(
    private val contentType: (CoffeeConsumableItem) -> Any?,
    private val items: List<CoffeeConsumableItem>
) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(
            items[index]
        )
    }
}
