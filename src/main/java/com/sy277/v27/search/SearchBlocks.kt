/*
 * Compose pieces of the search screen: type tabs, the idle panel's hot and recommendation blocks,
 * history entries, and one-card result rows for games, gift packs, activities and new servers.
 * Each block reads the snapshot lists and MutableStates it is handed, so a change made by SearchVM
 * recomposes it. ScrollStates are passed in, so their owner keeps the scroll position. The four
 * result rows share ResultRow and differ only in which GameInfoVo fields fill the title and the
 * grey line. History entries reach the search box through SearchEditor.edit rather than through a
 * callback.
 */
package com.sy277.v27.search

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sy277.app.core.data.model.game.GameInfoVo
import com.sy277.jp.CC
import com.sy277.jp.RCS22
import com.sy277.jp.c2
import com.sy277.jp.c80
import com.sy277.jp.cFF5342
import com.sy277.jp.white
import com.sy277.v31.T
import com.sy277.v31.click

/** One type tab; the chosen one is filled. */
@Composable
fun SearchType(text: String, type: Int, current: Int, onClick: () -> Unit) {
    // type and current are compared by value. For example, type 2 with current 2 gives the red
    // pill with white bold text; any other pair gives a white pill with grey text.
    val chosen = type == current
    // background and click come before padding, so both the coloured pill and the tap area include
    // the 14 by 5 dp padding.
    T(
        text,
        Modifier
            .background(if (chosen) cFF5342 else white, RCS22)
            .click(onClick)
            .padding(horizontal = 14.dp, vertical = 5.dp),
        if (chosen) white else c80,
        13,
        chosen,
    )
}

/** The hot games: a title over a row of their names. */
@Composable
fun HotBlock(scroll: ScrollState, title: MutableState<String>, hots: SnapshotStateList<GameInfoVo>) {
    Column(Modifier.fillMaxWidth().padding(18.dp, 10.dp)) {
        // Reading title.value here recomposes the block when the server's title arrives.
        T(title.value, textColor = c2, textSize = 15, bold = true)
        Row(Modifier.padding(top = 12.dp).horizontalScroll(scroll), Arrangement.spacedBy(10.dp)) {
            // Iterating the SnapshotStateList subscribes the row, so a refill of hots redraws it.
            // Every chip is composed, none lazily.
            hots.forEach { Chip(it.gamename) }
        }
    }
}

/** The recommendations: title2 over a row of guests, title3 over the rows of games. */
@Composable
fun ResultBlock(
    scroll: ScrollState,
    guests: SnapshotStateList<GameInfoVo>,
    games: SnapshotStateList<GameInfoVo>,
    title2: MutableState<String>,
    title3: MutableState<String>,
) {
    Column(Modifier.fillMaxWidth().padding(vertical = 10.dp)) {
        T(title2.value, Modifier.padding(horizontal = 18.dp), c2, 15, true)
        Row(Modifier.padding(18.dp, 12.dp).horizontalScroll(scroll), Arrangement.spacedBy(10.dp)) {
            guests.forEach { Chip(it.gamename) }
        }
        T(title3.value, Modifier.padding(horizontal = 18.dp), c2, 15, true)
        // All game rows are composed at once in this Column, not lazily.
        games.forEach { SearchResultGame(vo = it) }
    }
}

@Composable
fun EndOfListBlock() {
    // fillMaxWidth followed by wrapContentWidth centres the text within a full-width line.
    T("没有更多了", Modifier.fillMaxWidth().padding(16.dp).wrapContentWidth(Alignment.CenterHorizontally), c80, 12)
}

/** One history entry: a tap puts it into the search box; in delete mode it is marked and does nothing. */
@Composable
fun ClickHistoryItem(history: String, deleteModel: Boolean) {
    T(
        if (deleteModel) "$history ×" else history,
        Modifier
            .padding(end = 10.dp)
            .height(28.dp)
            .background(if (deleteModel) CC else white, RCS22)
            .click {
                // This acts only outside delete mode, and only if a box exists. setText also runs
                // the box's TextWatchers, so a watcher such as searchTextWatcher sees the tapped
                // entry.
                if (!deleteModel) SearchEditor.edit?.run {
                    setText(history)
                    // Puts the cursor after the last character, for example at 2 for a
                    // two-character entry.
                    setSelection(history.length)
                }
            }
            .padding(horizontal = 12.dp, vertical = 5.dp),
        if (deleteModel) cFF5342 else c80,
        13,
        singleLine = true,
    )
}

@Composable
private fun Chip(text: String) {
    // A white pill with 12 by 6 dp inside it, kept to one line so that a long name ends in an
    // ellipsis.
    T(text, Modifier.background(white, RCS22).padding(horizontal = 12.dp, vertical = 6.dp), c2, 13, singleLine = true)
}

@Composable
private fun ResultRow(title: String, line: String) {
    // The first padding is the gap around the card, the background fills what is left, and the
    // second padding is the space inside the card.
    Column(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 5.dp).background(white, RCS22).padding(16.dp, 10.dp)) {
        T(title, textColor = c2, textSize = 15, bold = true, singleLine = true)
        T(line, Modifier.padding(top = 4.dp), c80, 12, singleLine = true)
    }
}

@Composable
fun SearchResultGame(vo: GameInfoVo) = ResultRow(vo.gamename, vo.genreName)

@Composable
fun SearchResultCard(vo: GameInfoVo) = ResultRow(vo.cardName, "礼包 · ${vo.gamename}")

@Composable
fun SearchResultActive(vo: GameInfoVo) = ResultRow(vo.activityTitle, "活动 · ${vo.gamename}")

/**
 * The title joins the game and server names with a space, and the line is beginTime followed by
 * 开服.
 */
@Composable
fun SearchResultServer(vo: GameInfoVo) = ResultRow("${vo.gamename} ${vo.serverName}", "${vo.beginTime} 开服")

@Composable
fun SearchResultTips(title: String) {
    // Uses the same grey as the end-of-list line, in 12 sp.
    T(title, Modifier.padding(horizontal = 18.dp, vertical = 8.dp), c80, 12)
}
