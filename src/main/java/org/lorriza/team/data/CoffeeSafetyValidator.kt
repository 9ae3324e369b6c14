/*
 * Checks coffee-machine permissions and descaling input. Both sphere checks trim and lowercase the
 * sphere and compare it against one shared set. validateDescaling returns a German error message,
 * or null when the input is accepted.
 */
package org.lorriza.team.data

object CoffeeSafetyValidator {
    private val MAINTENANCE_ADMIN_SPHERES = setOf("verwaltung", "vorstand", "admin", "technik")

    /**
     * A true canMaintainCoffee grants access whatever the sphere; a null sphere becomes empty and
     * matches nothing.
     */
    fun isMaintenanceAdmin(sphere: String?, canMaintainCoffee: Boolean): Boolean {
        return canMaintainCoffee || (sphere ?: "").trim().lowercase() in MAINTENANCE_ADMIN_SPHERES
    }

    fun canManageBriefing(sphere: String?): Boolean {
        return (sphere ?: "").trim().lowercase() in MAINTENANCE_ADMIN_SPHERES
    }

    fun validateDescaling(
        confirmRealDescaler: Boolean,
        confirmNoForbidden: Boolean,
        confirmLargeContainer: Boolean,
        agentUsed: String
    ): String? {
        // Checks return the first failure, so missing confirmations are reported before the agent
        // text is examined.
        if (!(confirmRealDescaler && confirmNoForbidden && confirmLargeContainer)) {
            return "Alle 3 Sicherheits-Pflichtbestätigungen müssen vor dem Entkalken aktiv angehakt werden!"
        }
        val normalized = agentUsed.trim()
        if (normalized.isBlank()) {
            return "Bitte das verwendete Entkalkungsmittel angeben (z. B. Philips/Saeco CA6700 oder Durgol)."
        }
        // Substring match ignoring case, so "Haushaltsessig" is rejected as well as "Essig".
        val forbiddenPattern = Regex("(essig|zitronens[äa]ure|nur\\s*wasser|leitungswasser)", RegexOption.IGNORE_CASE)
        if (forbiddenPattern.containsMatchIn(normalized)) {
            return "STOPP! Essig, reine Zitronensäure oder reines Leitungswasser sind für die Saeco SM6580/00 verboten!"
        }
        return null
    }
}
