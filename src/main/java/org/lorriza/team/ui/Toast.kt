/*
 * Defines a platform-neutral toast factory whose returned instance shows a real Android toast only
 * when given an Android Context.
 */
package org.lorriza.team.ui

import android.content.Context

object Toast {
    val LENGTH_SHORT: Int = 0
    val LENGTH_LONG: Int = 1
    fun makeText(context: Any?, text: CharSequence, duration: Int): ToastInstance =
        object : ToastInstance {
            override fun show() {
                if (context is Context) {
                    android.widget.Toast.makeText(context, text, duration).show()
                }
            }
        }
}
