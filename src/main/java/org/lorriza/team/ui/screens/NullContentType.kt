/*
 * Ignores the item it is given and returns null for every argument.
 */
package org.lorriza.team.ui.screens

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

object NullContentType : Lambda<Nothing?>(1), Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
