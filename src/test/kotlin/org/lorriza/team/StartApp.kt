package org.lorriza.team

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start command of the README: starts MainActivity as Android does (here under Robolectric, the host),
 * with the portal stand-in (stubs/portal) on loopback, and prints every text on the first screen, window by
 * window (the activity and its open dialogs). Where Robolectric's native graphics allow, it also writes a
 * screenshot of each window as start-screen-N.png into the build folder.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule(order = 0) val portal = PortalRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    private fun texts(node: SemanticsNode): List<String> =
        listOfNotNull(
            node.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" "),
            node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" "),
            node.config.getOrNull(SemanticsProperties.EditableText)?.let { "[$it]" },
        ) + node.children.flatMap { texts(it) }

    @Test fun start() {
        // Members (picker), today's roster and the update check come from the stand-in; the bar shows while loading.
        rule.waitUntil(5000) { shown("Jonas Keller") && shown("Update verfügbar: 1.1") }
        rule.waitUntil(5000) { rule.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty() }
        val roots = rule.onAllNodes(isRoot(), useUnmergedTree = true)
        val dir = File(System.getProperty("buildDir") ?: "target")
        roots.fetchSemanticsNodes().forEachIndexed { i, root ->
            println("── Fenster ${i + 1} ──")
            texts(root).forEach { println("  $it") }
            val png = File(dir, "start-screen-${i + 1}.png")
            runCatching {
                // The window's whole view drawn on a software canvas (captureToImage waits for a frame that never comes here).
                val view = (root.root as ViewRootForTest).view.rootView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }.onSuccess { println("  (Bild: ${png.absolutePath})") }.onFailure { println("  (kein Bild: $it)") }
        }
    }
}
