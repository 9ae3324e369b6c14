/*
 * Renders one team member's wellbeing card as a Compose column. The top row shows the name and
 * short code, with either an on-site marker or the preferred contact channel beside it. Below come
 * a line describing availability and an optional quoted boundary note. The member is fixed at
 * construction and read on every composition, and the class keeps no state of its own.
 */
package org.lorriza.team.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.lorriza.team.data.TeamWellbeingMember
import org.lorriza.team.ui.theme.TextSecondary

/**
 * Wraps a single TeamWellbeingMember so the card can be called like a composable function.
 */
class MemberInfoContent(
    private val member: TeamWellbeingMember
) {

    @Composable
    operator fun invoke(scope: ColumnScope) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(3.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // SpaceBetween pins the name to the left edge and the status to the right edge of the
            // full width.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    "${member.name} (${member.shortCode})",
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold
                )

                Text(
                    text = if (member.checkedInNow) "🟢 Vor Ort" else "Kanal: ${member.preferredChannel}",
                    color = if (member.checkedInNow) Color(0xFF059669) else TextSecondary,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            // Any other mode, null included, falls to the shift-only text. For "custom_hours", a
            // customHoursText of "Mo–Fr 9–17" shows as "Erreichbarkeit: Mo–Fr 9–17", and null
            // shows the generic label.
            val availModeText = when (member.availabilityMode) {
                "custom_hours" -> member.customHoursText ?: "Eigene Zeiten"
                "flexible" -> "Flexibel"
                else -> "Nur während Schichten"
            }

            Text(
                "Erreichbarkeit: $availModeText",
                color = Color(0xFF5B403D),
                fontSize = 12.sp
            )

            // Null, empty or whitespace-only notes are skipped, so no empty pair of quote marks is
            // drawn.
            if (!member.boundaryNote.isNullOrBlank()) {
                Text(
                    "„${member.boundaryNote}“",
                    color = Color(0xFF0F766E),
                    fontSize = 11.sp
                )
            }
        }
    }
}
