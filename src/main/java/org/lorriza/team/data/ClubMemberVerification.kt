/*
 * Holds one club member check result; validUntil defaults to null, and quota and discount default
 * to zero.
 */
package org.lorriza.team.data

data class ClubMemberVerification(
    val valid: Boolean,
    val id: Int,
    val memberNumber: String,
    val name: String,
    val tier: String,
    val status: String,
    val validUntil: String? = null,
    val coffeeQuotaRemaining: Int = 0,
    val eventDiscountPct: Int = 0,
)
