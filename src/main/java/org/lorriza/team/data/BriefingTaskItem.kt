/*
 * Holds one briefing task whose German texts are required and whose Polish texts are optional.
 */
package org.lorriza.team.data

data class BriefingTaskItem(
    val id: Int,
    val titleDe: String,
    val titlePl: String?,
    val descriptionDe: String?,
    val descriptionPl: String?,
    val category: String,
    val triggerType: String,
    val triggerReason: String,
    val season: String,
    val completed: Boolean,
    val completedByCode: String? = null,
    val completedAt: String? = null,
) {
    /**
     * Polish is used only when lang is exactly "pl" and the text is non-blank; a blank titlePl
     * falls back to titleDe.
     */
    fun localizedTitle(lang: String) = if (lang == "pl" && !titlePl.isNullOrBlank()) titlePl else titleDe
    fun localizedDescription(lang: String) = if (lang == "pl" && !descriptionPl.isNullOrBlank()) descriptionPl else descriptionDe
}
