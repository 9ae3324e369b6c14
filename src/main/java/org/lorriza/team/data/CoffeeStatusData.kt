/*
 * Bundles the admin flag, machine config, three maintenance intervals, open faults, consumables
 * and red-flag symptoms into one status snapshot.
 */
package org.lorriza.team.data

data class CoffeeStatusData(
    val isMaintenanceAdmin: Boolean,
    val config: CoffeeMachineConfigData,
    val weeklyInterval: CoffeeIntervalDue,
    val monthlyInterval: CoffeeIntervalDue,
    val descalingInterval: CoffeeIntervalDue,
    val openFaults: List<CoffeeFaultItem>,
    val consumables: List<CoffeeConsumableItem>,
    val redFlagSymptoms: List<RedFlagSymptomSpec>
)
