/*
 * Turns a content-type function over string pairs into a lookup by list index.
 */
package org.lorriza.team.ui.screens

private class ChipListContentType(private val contentType: (Pair<String, String>) -> Any?, private val items: List<Pair<String, String>>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
