/*
 * Draws the member at a given index of a fixed list as a full-width white card with 12.dp rounded
 * corners and a 1.dp LorriZaBorder stroke. The card's body comes from MemberInfoContent(member),
 * which is invoked with the card's column scope as its receiver.
 */
package org.lorriza.team.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import org.lorriza.team.data.TeamWellbeingMember
import org.lorriza.team.ui.theme.LorriZaBorder

internal class MemberCardItem(private val items: List<TeamWellbeingMember>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside the list throws here, before the card is emitted.
        val member = items[index]
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            border = BorderStroke(1.dp, LorriZaBorder),
        ) { MemberInfoContent(member).invoke(this) }
    }
}
