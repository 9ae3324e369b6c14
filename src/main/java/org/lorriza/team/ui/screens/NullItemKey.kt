package org.lorriza.team.ui.screens

import kotlin.jvm.internal.Lambda

/**
 * Gives a null key for every item; the argument is never read.
 * Returns null for every item, so lazy items fall back to position-based keys.
 */
object NullItemKey : Lambda<Nothing?>(1), Function1<Any?, Nothing?> {
    @org.jetbrains.annotations.Nullable
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
