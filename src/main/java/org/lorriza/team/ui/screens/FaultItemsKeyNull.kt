/*
 * Maps every CoffeeFaultItem to null, regardless of the item passed in.
 */
package org.lorriza.team.ui.screens

import org.lorriza.team.data.CoffeeFaultItem
import kotlin.jvm.internal.Lambda

object FaultItemsKeyNull : Lambda<Nothing?>(1), Function1<CoffeeFaultItem, Nothing?> {
    override fun invoke(item: CoffeeFaultItem): Nothing? = null
}
