package org.lorriza.team.data

object AppConfig {
    var teamApiKey: String = System.getenv("TEAM_API_KEY")
        ?: System.getProperty("TEAM_API_KEY")
        ?: ""
    var baseUrl: String = "https://portal.example/api"
    /** Hosted portal update metadata endpoint. */
    var updateMetadataUrl: String = "https://portal.example/downloads/version.json"
}
