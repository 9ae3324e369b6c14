/*
 * Holds one date's optional start and end times, applied break minutes, and ist and soll minutes.
 */
package org.lorriza.team.data

data class BfdSyncResult(
    val date: String,
    val startTime: String?,
    val endTime: String?,
    val appliedBreakMinutes: Int,
    val istMinutes: Int,
    val sollMinutes: Int
)
