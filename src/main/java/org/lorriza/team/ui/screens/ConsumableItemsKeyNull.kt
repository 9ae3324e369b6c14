/*
 * Maps every CoffeeConsumableItem to null, whatever item it is given, and reads nothing from it.
 */
package org.lorriza.team.ui.screens

import org.lorriza.team.data.CoffeeConsumableItem
import kotlin.jvm.internal.Lambda

object ConsumableItemsKeyNull : Lambda<Nothing?>(1), Function1<CoffeeConsumableItem, Nothing?> {
    override fun invoke(item: CoffeeConsumableItem): Nothing? = null
}
