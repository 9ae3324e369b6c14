/*
 * Turns a per-item span function, written as an extension on the span scope, into a plain function
 * of scope and index into items.
 */
package org.lorriza.team.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

import org.lorriza.team.data.KioskItem

private class KioskItemSpan(
    private val span: LazyGridItemSpanScope.(item: KioskItem) -> GridItemSpan,
    private val items: List<KioskItem>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int,
    ): GridItemSpan = span(scope, items[index])
}
