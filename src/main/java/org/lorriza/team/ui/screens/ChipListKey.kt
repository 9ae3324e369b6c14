/*
 * Turns a key function over string pairs into a lookup by list index.
 */
package org.lorriza.team.ui.screens

private class ChipListKey(private val key: (Pair<String, String>) -> Any?, private val items: List<Pair<String, String>>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
