/*
 * Runs the screen under Robolectric as a command-line preview: system properties pick the type and
 * the keyword. The result is printed as the screen's texts and saved as a PNG of the window. It
 * reuses ScreenTest's open, search and until, so the local server is started first.
 */
package com.sy277.v27.search

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The program's start, not a test: opens the screen against the stand-in server, optionally types
 * -Dkeyword=… and presses 搜索 (of -Dtype=1..4), prints the texts on the screen and saves
 * target/search-screen.png. See README.md.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
class SearchScreenStart : ScreenTest() {
    @Test
    fun start() {
        // A missing or non-numeric type falls back to 0, the screen's own default.
        open(System.getProperty("type")?.toIntOrNull() ?: 0)
        rule.mainClock.advanceTimeBy(600)
        System.getProperty("keyword")?.takeIf { it.isNotEmpty() }?.let { keyword ->
            search(keyword)
            // Waits until results, recommendations or the zdy list arrive, whichever the keyword
            // produces.
            until { vm.results1.isNotEmpty() || vm.noResult.isNotEmpty() || vm.zdyGames.isNotEmpty() }
        }
        rule.waitForIdle()
        println("search box: '${box.text}' (hint '${box.hint}')")
        fun print(node: SemanticsNode) {
            // Walks the unmerged tree so that every text node prints, each on its own line.
            node.config.getOrNull(SemanticsProperties.Text)?.let { println(it.joinToString(" ")) }
            node.children.forEach(::print)
        }
        print(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        val view = activity.window.decorView
        // At w400dp-h800dp and xhdpi (2 px per dp) the window is about 800 by 1600 px; NATIVE
        // graphics mode makes the drawing real.
        val picture = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        rule.runOnIdle { view.draw(Canvas(picture)) }
        val file = File("target/search-screen.png")
        // PNG is lossless, so the quality of 100 is ignored.
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${file.absolutePath}")
    }
}
