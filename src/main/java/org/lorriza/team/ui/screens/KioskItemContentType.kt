/*
 * Turns a per-item content-type function into an index lookup over items; index must be in range.
 */
package org.lorriza.team.ui.screens

import org.lorriza.team.data.KioskItem

internal class KioskItemContentType(
    private val contentType: (item: KioskItem) -> Any,
    private val items: List<KioskItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = contentType(items[index])
}
