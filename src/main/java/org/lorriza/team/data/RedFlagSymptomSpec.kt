/*
 * Immutable red-flag symptom record holding a code, paired titles and instructions, severity text
 * and an auto-lock recommendation flag.
 */
package org.lorriza.team.data

data class RedFlagSymptomSpec(
    val code: String,
    val titleDe: String,
    val titlePl: String,
    val severity: String,
    val autoLockRecommended: Boolean,
    val instructionDe: String,
    val instructionPl: String
)
