package org.lorriza.team.data

object AppConfig {
    var teamApiKey: String = System.getenv("TEAM_API_KEY")
        ?: System.getProperty("TEAM_API_KEY")
        ?: ""
    /** Portal API base; set by system property lorriza.baseUrl or env LORRIZA_BASE_URL. */
    var baseUrl: String = System.getProperty("lorriza.baseUrl")
        ?: System.getenv("LORRIZA_BASE_URL")
        ?: "https://portal.example/api"
    /** Hosted portal update metadata endpoint. */
    var updateMetadataUrl: String = System.getProperty("lorriza.updateUrl")
        ?: System.getenv("LORRIZA_UPDATE_URL")
        ?: "https://portal.example/downloads/version.json"
}
