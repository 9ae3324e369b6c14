/*
 * Turns a per-member key function into a lookup by list index.
 */
package org.lorriza.team.ui.screens

import org.lorriza.team.data.TeamWellbeingMember

private class BriefingListKey(private val key: (TeamWellbeingMember) -> Any?, private val items: List<TeamWellbeingMember>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Out-of-range indexes throw.
        return key(items[index])
    }
}
