/*
 * Turns a per-item key function into an index-based one that reads items[index].
 */
package org.lorriza.team.ui.screens

import org.lorriza.team.data.KioskItem

internal class KioskItemKey(
    private val key: (item: KioskItem) -> Any,
    private val items: List<KioskItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
