/*
 * Renders one row of a shift list. The invoke operator takes the shift at the given index from the
 * list held at construction and compares its member name with the stored member name to choose the
 * card background. It then draws a card holding a colored bar, the member name and the time range.
 * Tapping the card writes two pieces of state owned by the caller: selectedShift gets the shift,
 * then showCashDialog is set to true, so anything observing them sees both changes.
 */
package org.lorriza.team.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import org.lorriza.team.data.ShiftItem
import org.lorriza.team.data.TeamPreferences
import org.lorriza.team.ui.theme.parseHexColor

/** Composable lambda for rendering a single shift item in the LazyColumn. */
internal class ShiftListItem(
    private val items: List<ShiftItem>,
    private val prefs: TeamPreferences,
    private val selectedShift: MutableState<ShiftItem?>,
    private val showCashDialog: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie in 0 until items.size, otherwise this throws
        // IndexOutOfBoundsException.
        val shift = items[index]
        val userName = prefs.memberName
        // Case-insensitive match of the whole name. With no stored name, nothing is highlighted.
        val isCurrentUser = userName != null &&
            shift.memberName.equals(userName, ignoreCase = true)
        // The parsed member color fills only the narrow accent bar at the start of the row, not
        // the card's outline.
        val borderColor = parseHexColor(shift.memberColor)
        // The click lambda is remembered with shift as key, so the same instance is kept across
        // recompositions until a different shift lands at this index.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = remember(shift) { { selectedShift.value = shift; showCashDialog.value = true } }),
            shape = RoundedCornerShape(14.dp),
            // Highlight the shifts of the signed-in member
            colors = CardDefaults.cardColors(containerColor = if (isCurrentUser) Color(0xFFFFFBEB) else Color.White),
            elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
        ) {
            // The children are centered vertically, so the 22 dp bar lines up with the middle of
            // the two-line text block.
            Row(
                modifier = Modifier
                    .padding(
                        start = 14.dp,
                        top = 12.dp,
                        bottom = 12.dp,
                        end = 14.dp,
                    )
                    .fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier
                        .size(4.dp, 22.dp)
                        .background(
                            color = borderColor,
                            shape = RoundedCornerShape(2.dp),
                        ),
                )
                // Inside a Row, the spacer's width is what sets the 12 dp gap between the bar and
                // the text.
                Spacer(modifier = Modifier.size(12.dp))
                // weight(1f) gives this column all the row width left after the bar and the
                // spacer.
                Column(
                    modifier = Modifier.weight(1f),
                ) {
                    // Unspecified color and letter spacing make the text use the surrounding style
                    // and content color.
                    Text(
                        text = shift.memberName,
                        color = Color.Unspecified,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 18.sp,
                        letterSpacing = TextUnit.Unspecified,
                    )
                    // The time range is shown exactly as stored, with no formatting here.
                    Text(
                        text = shift.timeRange,
                        color = Color.Unspecified,
                        fontSize = 13.sp,
                        lineHeight = 16.sp,
                        letterSpacing = TextUnit.Unspecified,
                    )
                }
            }
        }
    }
}
