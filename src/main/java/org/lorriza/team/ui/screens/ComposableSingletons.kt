/*
 * Holds fixed composable lambdas that screens pass as slot content for buttons, lazy-list items,
 * badges and dialog parts. Lambdas with a RowScope receiver fill button content slots, where
 * children are laid out in a row; the LazyItemScope ones serve as item bodies in a lazy list; the
 * receiver-less ones fill icon, title, label, placeholder or badge slots. None takes parameters or
 * reads state, so each always draws the same text and icons. Because each is a val on an object,
 * every caller shares one lambda instance.
 */
package org.lorriza.team.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CoffeeMaker
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.FactCheck
import androidx.compose.material.icons.filled.PointOfSale
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.lorriza.team.ui.theme.LorriZaRed
import org.lorriza.team.ui.theme.TextPrimary
import org.lorriza.team.ui.theme.TextSecondary

internal object ComposableSingletons {
  /**
   * An 18.dp icon, a 6.dp gap, then a bold 12.sp label; the icon has a null content description,
   * so only the text describes the button.
   */
  internal val briefingButtonContent: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Default.FactCheck, contentDescription = null, modifier =
        Modifier.size(18.dp))
    Spacer(modifier = Modifier.width(6.dp))
    Text("Briefing & Check-in", fontSize = 12.sp, fontWeight = FontWeight.Bold)
  }

  /**
   * Same icon, spacer and label sizes as briefingButtonContent, so the two buttons line up when
   * shown together.
   */
  internal val coffeeButtonContent: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Default.CoffeeMaker, contentDescription = null, modifier =
        Modifier.size(18.dp))
    Spacer(modifier = Modifier.width(6.dp))
    Text("Saeco SM6580/00", fontSize = 12.sp, fontWeight = FontWeight.Bold)
  }

  /**
   * Text only, with no icon, so it relies on the surrounding button for padding and shape.
   */
  internal val toCashButtonContent: @Composable RowScope.() -> Unit = {
    Text("Zur Kasse", fontSize = 12.sp)
  }

  /**
   * The 16.dp icon is smaller than the 18.dp icons above, and the label is not bold.
   */
  internal val takeoverButtonContent: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Default.SwapHoriz, contentDescription = null, modifier =
        Modifier.size(16.dp))
    Spacer(modifier = Modifier.width(6.dp))
    Text("Kasse übernehmen (Übergabe)", fontSize = 12.sp)
  }

  internal val adHocNowButtonContent: @Composable RowScope.() -> Unit = {
    Text("Ad-hoc Schicht jetzt starten")
  }

  /**
   * Icon and heading are 8.dp apart and vertically centred; 4.dp top and 2.dp bottom padding keep
   * the heading closer to the items below it.
   */
  internal val eventsHeader: @Composable LazyItemScope.() -> Unit = {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment =
        Alignment.CenterVertically, modifier = Modifier.padding(top = 4.dp, bottom =
        2.dp)) {
      Icon(imageVector = Icons.Default.Event, contentDescription = null, modifier =
          Modifier.size(20.dp), tint = LorriZaRed)
      Text("Heutige Veranstaltungen & Event-Schichten", color = TextPrimary, fontSize = 16.sp,
          fontWeight = FontWeight.Bold)
    }
  }

  /**
   * This is kept separate from adHocStartButtonContent, which has the same label at 13.sp, so
   * editing one leaves the other unchanged.
   */
  internal val startShiftButtonContent: @Composable RowScope.() -> Unit = {
    Text("Starten", fontSize = 12.sp)
  }

  /**
   * Matches the 12.sp of startShiftButtonContent, so both shift actions read at the same size.
   */
  internal val takeOverShiftButtonContent: @Composable RowScope.() -> Unit = {
    Text("Übernehmen", fontSize = 12.sp)
  }

  /**
   * With no receiver, the badge fits any composable slot; 8.dp by 4.dp padding sizes it like a
   * small chip.
   */
  internal val slotFullBadge: @Composable () -> Unit = {
    Text(text = "Voll", modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp), color =
        TextSecondary, fontSize = 11.sp, fontWeight = FontWeight.Medium)
  }

  /**
   * Shown as a lazy-list item when there are no regular shifts to list.
   */
  internal val noCafeShiftsText: @Composable LazyItemScope.() -> Unit = {
    Text("Keine regulären Café-Schichten für heute eingetragen.", modifier = Modifier.padding(vertical
        = 4.dp), color = TextSecondary, fontSize = 13.sp)
  }

  /**
   * Smaller than slotFullBadge (10.sp text, 6.dp by 2.dp padding), and its text colour is a fixed
   * literal rather than a theme colour.
   */
  internal val ownShiftBadge: @Composable () -> Unit = {
    Text(text = "Deine Schicht", modifier = Modifier.padding(horizontal = 6.dp, vertical =
        2.dp), color = Color(0xFF92400E), fontSize = 10.sp, fontWeight = FontWeight.Bold)
  }

  /**
   * At 13.sp, one step above the 12.sp shift-row buttons.
   */
  internal val adHocStartButtonContent: @Composable RowScope.() -> Unit = {
    Text("Starten", fontSize = 13.sp)
  }

  /**
   * No font size is set, so the label takes the enclosing button's text style; the spacer here is
   * 8.dp, not 6.dp.
   */
  internal val adHocShiftButtonContent: @Composable RowScope.() -> Unit = {
    Icon(imageVector = Icons.Default.Add, contentDescription = null, modifier = Modifier.size(18.dp))
    Spacer(modifier = Modifier.width(8.dp))
    Text("Spontane Ad-hoc-Schicht starten")
  }

  /**
   * A 36.dp icon tinted LorriZaRed, the same size and tint as takeoverDialogIcon.
   */
  internal val cashDialogIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.PointOfSale, contentDescription = null, modifier =
        Modifier.size(36.dp), tint = LorriZaRed)
  }

  internal val cashDialogTitle: @Composable () -> Unit = {
    Text("Kasse für diese Schicht übernehmen?", fontSize = 18.sp, fontWeight = FontWeight.Bold)
  }

  /**
   * Label for the opening float input; the currency sign sits in the label, not in the field.
   */
  internal val openingFloatLabel: @Composable () -> Unit = {
    Text("Anfangsbestand (€)")
  }

  internal val takeCashButtonContent: @Composable RowScope.() -> Unit = {
    Text("Ja, Kasse übernehmen")
  }

  /**
   * TextSecondary marks this as the lesser choice beside takeCashButtonContent.
   */
  internal val startWithoutCashButtonContent: @Composable RowScope.() -> Unit = {
    Text("Ohne Kasse starten", color = TextSecondary)
  }

  internal val memberPickerTitle: @Composable () -> Unit = {
    Text("Wer nutzt die App?")
  }

  internal val closeButtonContent: @Composable RowScope.() -> Unit = {
    Text("Schließen")
  }

  internal val takeoverDialogIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.SwapHoriz, contentDescription = null, modifier =
        Modifier.size(36.dp), tint = LorriZaRed)
  }

  internal val takeoverNoteLabel: @Composable () -> Unit = {
    Text("Notiz / Übergabezählung (optional)")
  }

  /**
   * Example text shown only while the note field is empty.
   */
  internal val takeoverNotePlaceholder: @Composable () -> Unit = {
    Text("z.B. Wechselgeld gezählt: 73,50 €")
  }

  internal val takeoverConfirmButtonContent: @Composable RowScope.() -> Unit = {
    Text("Jetzt übernehmen")
  }

  /**
   * Uses the same muted TextSecondary as startWithoutCashButtonContent, for the dismissive action.
   */
  internal val takeoverCancelButtonContent: @Composable RowScope.() -> Unit = {
    Text("Abbrechen", color = TextSecondary)
  }
}
