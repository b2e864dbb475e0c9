/*
 * Robolectric tests drive the search screen through the ScreenTest helpers and check both what the
 * Compose tree shows and what vm holds. Each test opens the screen, with or without a fixed type,
 * searches or types a keyword, and waits for some text to appear before asserting, so the checks
 * never run ahead of the reply.
 */
package com.sy277.v27.search

import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchTest : ScreenTest() {
    @Test
    fun a_keyword_shows_its_games_page_by_page_and_ends_with_the_end_marker() {
        open()
        search("传说")
        waitFor("为您找到6款游戏与「传说」相关")
        assertTrue(shows("剑侠传说"))
        // The tip, five rows, then the footer, which asks for the next page once it shows.
        val list = rule.onNode(hasScrollToIndexAction())
        list.performScrollToIndex(6)
        until { vm.results1.size == 6 }
        // With six rows loaded, the footer sits at index 7, after the tip and rows 1 to 6. Showing
        // it asks for a further page, so three pages in all are requested: five rows, then one
        // row, then none.
        list.performScrollToIndex(7)
        until { vm.noMore.value }
        // The footer is brought on screen again after noMore turned true, so the end marker is
        // checked where it is drawn.
        list.performScrollToIndex(7)
        assertTrue(shows("没有更多了") && shows("江湖传说"))
        assertEquals(listOf("剑侠传说", "仙域传说", "龙城传说", "神魔传说", "武林传说", "江湖传说"), vm.results1.map { it.gamename })
        assertEquals(3, vm.page.intValue)
    }

    @Test
    fun a_tab_searches_the_same_keyword_again_in_its_type() {
        open()
        search("剑侠")
        waitFor("剑侠传说")
        // The gift tab reuses the keyword already in the box, and its rows replace the game rows.
        rule.onNodeWithText("搜礼包").performClick()
        waitFor("剑侠至尊礼包")
        assertTrue(shows("剑侠新手礼包") && shows("为您找到2个礼包与「剑侠」相关"))
        assertFalse(shows("剑侠传说"))
    }

    @Test
    fun opened_with_a_type_it_has_no_tabs_and_searches_that_type() {
        open(4)
        assertFalse(shows("搜游戏"))
        search("传说")
        waitFor("剑侠传说 双线1服")
        assertTrue(shows("2026-12-20 10:00 开服") && shows("武林传说 武林新服"))
    }

    @Test
    fun a_keyword_without_match_shows_the_recommended_games_and_no_footer() {
        open()
        search("无此游戏")
        waitFor("龙城传说")
        assertTrue(shows("剑侠传说") && shows("仙域传说"))
        rule.waitForIdle()
        // resultState staying false and page staying 1 show that no footer asked for a second
        // page.
        assertFalse(vm.resultState.value)
        assertEquals(1, vm.page.intValue)
    }

    @Test
    fun search_with_an_empty_box_searches_nothing() {
        open()
        // A box holding only spaces counts as empty, so the search adds no history entry and the
        // idle panel stays.
        type("  ")
        rule.onNodeWithText("搜索").performClick()
        assertTrue(vm.showState.value && vm.history.isEmpty() && shows("热门搜索"))
    }

    @Test
    fun emptying_the_box_or_clear_returns_to_the_idle_panel_and_a_reply_after_clear_does_not_land() {
        open()
        search("传说")
        waitFor("为您找到6款游戏与「传说」相关")
        type("")
        waitFor("热门搜索")
        assertEquals("", vm.searchKeyWord)

        search("传说")
        waitFor("为您找到6款游戏与「传说」相关")
        icons()[1].performClick()
        waitFor("热门搜索")
        assertEquals("", box.text.toString())
        assertTrue(vm.results1.isEmpty() && !shows("为您找到6款游戏与「传说」相关"))

        // runOnIdle runs the three calls back to back on the main thread, so clearInput comes
        // before any reply to the search. After the pause, results1 must still be empty, which
        // shows the late reply was dropped.
        rule.runOnIdle {
            vm.searchKeyWord = "传说"
            vm.searchClick()
            vm.clearInput()
        }
        Thread.sleep(1000)
        rule.waitForIdle()
        assertTrue(vm.results1.isEmpty())
    }
}
