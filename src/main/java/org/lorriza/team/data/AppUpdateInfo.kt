/*
 * Immutable holder for one parsed remote version and its download URLs.
 */
package org.lorriza.team.data

data class AppUpdateInfo(
    val versionCode: Int,
    val versionName: String,
    val tag: String,
    val apkUrl: String,
    val msiUrl: String,
)
