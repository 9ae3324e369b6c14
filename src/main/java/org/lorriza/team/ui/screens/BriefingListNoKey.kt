/*
 * A member-to-value function that returns null for every member, ignoring its argument.
 */
package org.lorriza.team.ui.screens

import org.lorriza.team.data.TeamWellbeingMember

internal object BriefingListNoKey : (TeamWellbeingMember) -> Any? {
    override fun invoke(item: TeamWellbeingMember): Nothing? {
        return null
    }
}
