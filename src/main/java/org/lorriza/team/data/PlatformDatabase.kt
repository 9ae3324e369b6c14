/*
 * Turns an untyped context argument into the Android database helper and preferences through their
 * getInstance calls, and throws if the argument is not an Android Context.
 */
package org.lorriza.team.data

import android.content.Context

fun createPlatformDatabase(context: Any?): TeamDatabaseHelper {
    // A null argument also fails the safe cast, so it throws too.
    val androidContext = context as? Context 
        ?: throw IllegalStateException("Android Context required to initialize Database")
    return AndroidDatabaseHelper.getInstance(androidContext)
}

fun createPlatformPreferences(context: Any?): TeamPreferences {
    val androidContext = context as? Context 
        ?: throw IllegalStateException("Android Context required to initialize Preferences")
    return AndroidTeamPreferences.getInstance(androidContext)
}
