/*
 * Turns a per-fault key function into a per-index one: invoke(i) returns key(items[i]), and an
 * out-of-range index throws.
 */
package org.lorriza.team.ui.screens

import org.lorriza.team.data.CoffeeFaultItem
import kotlin.jvm.internal.Lambda

class FaultItemsKey(
    private val key: (CoffeeFaultItem) -> Any?,
    private val items: List<CoffeeFaultItem>
) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key(
            items[index]
        )
    }
}
