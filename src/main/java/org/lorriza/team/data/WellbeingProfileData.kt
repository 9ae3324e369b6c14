package org.lorriza.team.data

/**
 * Lokales Wohlbefinden-Profil eines Teammitglieds: Verfügbarkeit,
 * bevorzugter Kontaktweg, ein freiformulierter Hinweis und der
 * Fortschritt der Checkliste.
 */
data class WellbeingProfileData(
    val memberId: Int?,
    val availabilityMode: String = "shifts_only",
    val customHoursText: String? = null,
    val preferredChannel: String = "portal",
    /** Freiformulierter Hinweis. */
    val boundaryNote: String? = null,
    /** Fortschritt der Checklisten-Punkte, id -> erledigt? */
    val checklistProgress: Map<String, Boolean> = emptyMap(),
)
