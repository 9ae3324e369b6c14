/*
 * Turns a per-member content-type function into a lookup by list index.
 */
package org.lorriza.team.ui.screens

import org.lorriza.team.data.TeamWellbeingMember

internal class BriefingListContentType(private val contentType: (TeamWellbeingMember) -> Any?, private val items: List<TeamWellbeingMember>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Out-of-range indexes throw.
        return contentType(items[index])
    }
}
