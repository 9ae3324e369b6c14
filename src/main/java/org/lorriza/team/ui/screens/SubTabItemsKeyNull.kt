/*
 * Maps every CoffeeSubTab to null, ignoring which tab it is given.
 */
package org.lorriza.team.ui.screens

import kotlin.jvm.internal.Lambda

object SubTabItemsKeyNull : Lambda<Nothing?>(1), Function1<CoffeeSubTab, Nothing?> {
    override fun invoke(tab: CoffeeSubTab): Nothing? = null
}
