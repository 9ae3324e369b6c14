/*
 * A string-pair-to-value function that returns null for every pair.
 */
package org.lorriza.team.ui.screens

private object ChipListNoKey : (Pair<String, String>) -> Any? {
    override fun invoke(item: Pair<String, String>): Nothing? {
        return null
    }
}
