package org.lorriza.team.data

/** The app's small persistent settings: who uses the app and the cash state. */
interface TeamPreferences {
    var memberId: Int?
    var memberName: String?
    var memberCode: String?
    var memberEmail: String?
    var memberColor: String?
    var memberSphere: String?
    var canMaintainCoffee: Boolean
    var activeSessionId: Long?
    fun isCashActive(): Boolean
    fun setCashActive(active: Boolean)
    /** The team key (AppConfig.teamApiKey) in Base64, or null when none is set. */
    fun getTeamKeyBase64(): String?
    fun getMyMemberId(): Int?
}
