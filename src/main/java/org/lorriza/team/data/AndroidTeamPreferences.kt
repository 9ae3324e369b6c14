package org.lorriza.team.data

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64

/**
 * TeamPreferences on the SharedPreferences file "team_prefs". A null value removes its key, so a
 * missing member reads back as null rather than 0 or "".
 */
class AndroidTeamPreferences private constructor(private val appContext: Context) : TeamPreferences {
    private val prefs: SharedPreferences = appContext.getSharedPreferences("team_prefs", Context.MODE_PRIVATE)

    // putString(key, null) removes the key.
    private fun text(key: String): String? = prefs.getString(key, null)
    private fun setText(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    override var memberId: Int?
        get() = if (prefs.contains("member_id")) prefs.getInt("member_id", 0) else null
        set(value) = prefs.edit().apply { if (value == null) remove("member_id") else putInt("member_id", value) }.apply()
    override var memberName: String?
        get() = text("member_name")
        set(value) = setText("member_name", value)
    override var memberCode: String?
        get() = text("member_code")
        set(value) = setText("member_code", value)
    override var memberEmail: String?
        get() = text("member_email")
        set(value) = setText("member_email", value)
    override var memberColor: String?
        get() = text("member_color")
        set(value) = setText("member_color", value)
    override var memberSphere: String?
        get() = text("member_sphere")
        set(value) = setText("member_sphere", value)
    override var canMaintainCoffee: Boolean
        get() = prefs.getBoolean("can_maintain_coffee", false)
        set(value) = prefs.edit().putBoolean("can_maintain_coffee", value).apply()
    override var activeSessionId: Long?
        get() = if (prefs.contains("active_session_id")) prefs.getLong("active_session_id", 0L) else null
        set(value) = prefs.edit().apply { if (value == null) remove("active_session_id") else putLong("active_session_id", value) }.apply()

    override fun isCashActive(): Boolean = prefs.getBoolean("cash_active", false)
    override fun setCashActive(active: Boolean) = prefs.edit().putBoolean("cash_active", active).apply()

    override fun getTeamKeyBase64(): String? =
        AppConfig.teamApiKey.takeIf { it.isNotEmpty() }?.let { Base64.encodeToString(it.toByteArray(Charsets.UTF_8), Base64.NO_WRAP) }

    override fun getMyMemberId(): Int? = memberId

    companion object {
        private var instance: AndroidTeamPreferences? = null

        /** One instance per application; a new application (as in each Robolectric test) gets a new one. */
        @Synchronized
        fun getInstance(context: Context): AndroidTeamPreferences {
            val app = context.applicationContext ?: context
            return instance?.takeIf { it.appContext === app } ?: AndroidTeamPreferences(app).also { instance = it }
        }
    }
}
