/*
 * Checks the screen on opening: the server's hint, hot games and recommendations appear and the
 * box gains focus. The first icon closes the activity.
 */
package com.sy277.v27.search

import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OpenScreenTest : ScreenTest() {
    @Test
    fun opening_shows_the_servers_hint_hot_games_and_recommendations_then_focuses_the_box() {
        open()
        assertEquals("剑侠传说", rule.runOnIdle { box.hint.toString() })
        listOf("仙域传说", "神魔传说", "新游推荐", "江湖传说", "即将开服", "机甲风暴").forEach { assertTrue(it, shows(it)) }
        // Focus is checked only after the main clock has moved 600 ms on.
        rule.mainClock.advanceTimeBy(600)
        assertTrue(rule.runOnIdle { box.hasFocus() })
    }

    @Test
    fun the_back_arrow_closes_the_screen() {
        open()
        icons().onFirst().performClick()
        assertTrue(rule.runOnIdle { activity.isFinishing })
    }
}
