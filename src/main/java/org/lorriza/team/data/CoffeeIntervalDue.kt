/*
 * Holds a maintenance interval's timing; daysElapsed may be null, dueDate optional.
 */
package org.lorriza.team.data

data class CoffeeIntervalDue(
    val intervalDays: Int,
    val daysElapsed: Int?,
    val daysRemaining: Int,
    val status: String,
    val dueDate: String? = null
)
