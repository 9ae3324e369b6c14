/*
 * Turns a list index into a key by taking the item at that index and passing it to the key
 * function.
 */
package org.lorriza.team.ui.screens

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

class EventKeyLookup(private val key: Function1<Any?, Any?>, private val items: List<Any?>) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key.invoke(items.get(index))
    }
}
