package org.lorriza.team.ui

/** A toast ready to be shown, as returned by Toast.makeText. */
interface ToastInstance {
    fun show()
}
