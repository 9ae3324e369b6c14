/*
 * Turns a list index into a content type by taking the item at that index from items and passing
 * it to the supplied function.
 */
package org.lorriza.team.ui.screens

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

class EventContentTypeLookup(private val contentType: Function1<Any?, Any?>, private val items: List<Any?>) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items.get(index))
    }
}
