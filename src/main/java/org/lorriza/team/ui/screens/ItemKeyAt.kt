/*
 * Maps an index to the key function's result for the array element at that index.
 */
package org.lorriza.team.ui.screens

class ItemKeyAt(
    private val key: Function1<Any?, Any?>,
    private val items: Array<Any?>
) : Function1<Int, Any?> {
    @org.jetbrains.annotations.Nullable
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
