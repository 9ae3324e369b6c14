/*
 * Turns a per-item key function into a per-index one: invoke(i) returns key(items[i]), and an
 * index past the end throws.
 */
package org.lorriza.team.ui.screens

import org.lorriza.team.data.CoffeeConsumableItem
import kotlin.jvm.internal.Lambda

class ConsumableItemsKey(
    private val key: (CoffeeConsumableItem) -> Any?,
    private val items: List<CoffeeConsumableItem>
) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key(
            items[index]
        )
    }
}
