package org.lorriza.team.ui.screens

/** Maps a list index to the key of the item at that position. */
class CoffeeMachineItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<*>,
) : (Int) -> Any {
    /**
     * Keys must be unique across items; the lazy list rejects duplicates.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
