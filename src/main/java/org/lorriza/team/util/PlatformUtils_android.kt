package org.lorriza.team.util

import android.content.Context
import android.content.Intent
import android.net.Uri

// Android does not use a desktop UI.
val isDesktopPlatform: Boolean = false

/**
 * Opens [url] in the device's default browser using an implicit ACTION_VIEW
 * intent. FLAG_ACTIVITY_NEW_TASK is required when calling from a non-Activity
 * context (e.g. Composable lambda, coroutine). Silently no-ops if the context
 * is not an Android [Context] or the activity cannot be started.
 */
fun openExternalUrl(context: Any?, url: String) {
    // A non-Context argument, including null, returns before any intent is built.
    val ctx = context as? Context ?: return
    runCatching {
        // Uri.parse does not validate, so a malformed url fails only at startActivity, where
        // runCatching swallows it.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        ctx.startActivity(intent)
    }
}
