/*
 * Checks the search history through the real screen: the kept order, the ten-entry limit, delete
 * mode and its persistence, filling the box from an entry, and the trade button. Searches go
 * through the UI, and restart opens a fresh activity, so the history shown is the one read back
 * from SharedPreferences.
 */
package com.sy277.v27.search

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.sy277.v27.JPSearchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HistoryTest : ScreenTest() {
    /** Searches the keywords, then opens the screen anew, where the history shows. */
    private fun searched(vararg keywords: String) {
        open()
        keywords.forEach(::search)
        restart()
        waitFor("搜索历史")
    }

    private fun left(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.left

    @Test
    fun searches_are_kept_newest_first_without_repeats_and_at_most_ten() {
        searched("星河", "三国", "星河")
        assertEquals(listOf("星河", "三国"), vm.history)
        // Newest first on screen as well: the later search lies further left.
        assertTrue(left("星河") < left("三国"))

        rule.runOnIdle {
            // Runs on the main thread, straight on the view model, to fill eleven entries quickly;
            // k1 drops out.
            for (i in 1..11) {
                vm.searchKeyWord = "k$i"
                vm.searchClick()
            }
        }
        assertEquals(listOf("k11", "k10", "k9", "k8", "k7", "k6", "k5", "k4", "k3", "k2"), vm.history)
    }

    @Test
    fun delete_mode_deletes_all_for_good_and_done_leaves_it() {
        searched("星河")
        // Index 2 is the history's delete icon, after back and clear.
        icons()[2].performClick()
        assertTrue(shows("全部删除") && shows("完成") && shows("星河 ×"))
        val title = rule.onNodeWithText("搜索历史").fetchSemanticsNode().boundsInRoot
        // 全部删除 sits to the right of the title, not over it.
        assertTrue(left("全部删除") >= title.right)
        rule.onNodeWithText("完成").performClick()
        assertFalse(shows("全部删除") || shows("完成"))
        assertTrue(shows("星河"))

        icons()[2].performClick()
        rule.onNodeWithText("全部删除").performClick()
        assertFalse(shows("搜索历史") || shows("星河 ×"))
        // After a restart the header stays gone, so deleteAll reached SharedPreferences.
        restart()
        assertFalse(shows("搜索历史"))
    }

    @Test
    fun tapping_an_entry_puts_it_into_the_box() {
        searched("星河")
        rule.onNodeWithText("星河").performClick()
        assertEquals("星河", rule.runOnIdle { box.text.toString() })
        // Equal as well, so the box's watcher passed the tapped text on to the view model.
        assertEquals("星河", vm.searchKeyWord)
    }

    @Test
    fun the_trade_button_starts_the_trade_screen() {
        searched("星河")
        rule.onNodeWithText("交易").performClick()
        rule.waitForIdle()
        assertEquals(JPSearchActivity.ACTION_TRADE, shadowOf(activity).nextStartedActivity.action)
    }
}
