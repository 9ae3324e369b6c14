/*
 * Maps an index to the key function's result for the List element at that index.
 */
package org.lorriza.team.ui.screens

class ListItemKeyAt(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    @org.jetbrains.annotations.Nullable
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
