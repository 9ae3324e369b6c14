/*
 * Holds feedback flags, all false by default, and two instruction texts that default to null.
 */
package org.lorriza.team.data

data class CoffeeActionFeedback(
    val warningDescaling: Boolean = false,
    val openFaultDialog: Boolean = false,
    val instructionDe: String? = null,
    val instructionPl: String? = null,
    val machineLocked: Boolean = false,
)
