/*
 * Key function that returns null for every item without reading it.
 */
package org.lorriza.team.ui.screens

object NullListItemKey : Function1<Any?, Nothing?> {
    @org.jetbrains.annotations.Nullable
    override fun invoke(@org.jetbrains.annotations.Nullable item: Any?): Nothing? = null
}
