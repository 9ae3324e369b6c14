/*
 * Fetches version metadata JSON over HTTP, parses it into AppUpdateInfo and returns it only when
 * its versionCode is above the caller's. checkForPortalUpdate runs the request on Dispatchers.IO,
 * passes the body to parseVersionJson, then compares with isUpdateAvailable. Any exception,
 * non-2xx status or invalid field ends as null.
 */
package org.lorriza.team.data

import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

object AppUpdateChecker {
    private const val DEFAULT_APK_URL =
        "https://portal.example/downloads/app-release.apk"
    private const val DEFAULT_MSI_URL =
        "https://portal.example/downloads/portal-setup.msi"

    /**
     * Parse raw response body JSON into AppUpdateInfo.
     * Returns null if fields are invalid or parsing fails.
     */
    fun parseVersionJson(rawJson: String): AppUpdateInfo? {
        // runCatching turns a JSONObject parse exception into null; the bare return null inside
        // the lambda exits parseVersionJson itself.
        return runCatching {
            val json = JSONObject(rawJson)
            val versionCode = json.optInt("versionCode", -1)
            val versionName = json.optString("versionName", "").trim()
            // A missing versionCode becomes -1, so an absent or zero code, or a blank name,
            // rejects the whole document.
            if (versionCode <= 0 || versionName.isBlank()) return null

            // An absent or blank tag falls back to "v" plus the name; for example, versionName 2.1
            // gives tag v2.1.
            val tag = json.optString("tag", "v$versionName").trim().ifBlank { "v$versionName" }
            val apkUrl = json.optString("apkUrl", "").trim().ifBlank { DEFAULT_APK_URL }
            val msiUrl = json.optString("msiUrl", "").trim().ifBlank { DEFAULT_MSI_URL }

            AppUpdateInfo(
                versionCode = versionCode,
                versionName = versionName,
                tag = tag,
                apkUrl = apkUrl,
                msiUrl = msiUrl,
            )
        }.getOrNull()
    }

    fun isUpdateAvailable(currentVersionCode: Int, remote: AppUpdateInfo): Boolean {
        // The check is strictly greater, so an equal remote code, such as 55 against 55, is not an
        // update.
        return remote.versionCode > currentVersionCode
    }

    /**
     * Best-effort update check against the portal endpoint.
     * Returns update info only when remote versionCode is newer than current.
     */
    suspend fun checkForPortalUpdate(
        currentVersionCode: Int = 55,
        metadataUrl: String = AppConfig.updateMetadataUrl,
    ): AppUpdateInfo? = withContext(Dispatchers.IO) {
        runCatching {
            val connection = (URL(metadataUrl).openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                connectTimeout = 3000
                readTimeout = 4000
                useCaches = false
                setRequestProperty("Cache-Control", "no-cache")
                setRequestProperty("Accept", "application/json")
            }

            try {
                val code = connection.responseCode
                // Any status outside 2xx, such as 304 or 404, yields null without reading the
                // body.
                if (code !in 200..299) return@runCatching null

                val raw = connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
                val parsed = parseVersionJson(raw) ?: return@runCatching null
                return@runCatching if (isUpdateAvailable(currentVersionCode, parsed)) parsed else null
            } finally {
                // Runs on both the success path and the early-return paths, so the connection is
                // released before runCatching completes.
                connection.disconnect()
            }
        }.getOrNull()
    }
}
