/*
 * Holds machine configuration and last-activity state; every field has a default, so calling the
 * constructor without arguments gives ready status with null lock fields.
 */
package org.lorriza.team.data

data class CoffeeMachineConfigData(
    val machineModel: String = "Saeco SM6580/00 GranAroma",
    val usesAquaClean: Boolean = false,
    val status: String = "ready",
    val effectiveStatus: String = "ready",
    val lockReason: String? = null,
    val lockedBy: String? = null,
    val milkSystemMode: String = "external_locked",
    val descalingAdminOnly: Boolean = false,
    val lastCheckinAt: String? = null,
    val lastCheckinBy: String? = null,
    val lastCheckoutAt: String? = null,
    val lastCheckoutBy: String? = null,
    val lastWeeklyAt: String? = null,
    val lastMonthlyAt: String? = null,
    val lastDescalingAt: String? = null,
    val lastDescalingAgent: String? = null
)
