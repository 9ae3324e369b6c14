/*
 * Holds one emergency contact: two role labels, a phone number and a free-text note.
 */
package org.lorriza.team.data

data class EmergencyContactItem(
    val roleDe: String,
    val rolePl: String,
    val phone: String,
    val note: String
)
