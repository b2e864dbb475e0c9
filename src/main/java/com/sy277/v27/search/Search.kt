/*
 * Builds the search screen as a Compose layout that reads all of its state from SearchVM: a top
 * bar with a back button, a native edit text, a clear button and a search action, an optional row
 * of four type tabs, then one lazy list. While showState is true the list shows history, hot items
 * and a recommendation block; otherwise it shows custom games, tips, and either typed result rows
 * with a footer or a no-result list. Typed text reaches the view model through searchTextWatcher,
 * and the editor is also published to SearchEditor.edit so the clear button can reset it. On first
 * composition initData runs, then after a half-second pause searchPageLoadedBlock is invoked on
 * the main dispatcher.
 */
package com.sy277.v27.search

import android.os.Build
import android.view.Gravity
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.appcompat.widget.AppCompatEditText
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.sy277.app.R
import com.sy277.jp.CF8F9FB
import com.sy277.jp.RCS22
import com.sy277.jp.c2
import com.sy277.jp.white
import com.sy277.v27.JPSearchActivity
import com.sy277.v31.click
import com.sy277.v31.T
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

@Composable
fun SearchPage(
    vm: SearchVM,
) {
    // Each remember caches a reference to the view model's own state object once for this call
    // site, because vm is not used as a key; recomposition comes from reading .value or the list
    // contents below, not from these locals.
    val hintText = remember { vm.hintTextState }
    val history = remember { vm.history }
    val hots = remember { vm.hots }
    val guests = remember { vm.guests }
    val games = remember { vm.games }
    val historyScroll = remember { vm.historyScroll }
    val scroll1 = remember { vm.scroll1 }
    val scroll2 = remember { vm.scroll2 }
    val searchType = remember { vm.searchType }
    val title1 = remember { vm.title1 }
    val title2 = remember { vm.title2 }
    val title3 = remember { vm.title3 }
    val showState = remember { vm.showState }
    val tips = remember { vm.tips }
    val resultState = remember { vm.resultState }
    val results1 = remember { vm.results1 }
    val noResult = remember { vm.noResult }
    val deleteState = remember { vm.deleteState }
    val page = remember { vm.page }
    val noMore = remember { vm.noMore }
    val zdyGames = remember { vm.zdyGames }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(white),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .statusBarsPadding()
                .fillMaxWidth()
                .height(48.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The 48dp box takes the tap before the 14dp padding shrinks the drawn icon, so the
            // whole square finishes the activity held in JPSearchActivity.activity, and nothing
            // happens if that is null.
            Image(
                modifier = Modifier
                    .size(48.dp)
                    .click { JPSearchActivity.activity?.finish() }
                    .padding(14.dp),
                painter = painterResource(id = R.mipmap.back_black),
                contentDescription = null,
                contentScale = ContentScale.Inside,
            )

            Row(
                modifier = Modifier
                    .weight(1f)
                    .height(38.dp)
                    .background(Color(0xFFEFEFEF), RCS22),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    modifier = Modifier
                        .padding(start = 18.dp)
                        .size(18.dp),
                    painter = painterResource(id = R.mipmap.xy_search),
                    contentDescription = null,
                )
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .weight(1f)
                        .padding(horizontal = 10.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The factory runs once to create the editor, so the watcher and the
                    // SearchEditor reference are set up a single time; update runs on later
                    // recompositions and copies hintText.value into the hint, so hint changes from
                    // the view model reach the native view.
                    AndroidView(
                        factory = { context ->
                            AppCompatEditText(context).apply {
                                layoutParams = ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT
                                )
                                setPadding(0, 0, 0, 0)
                                // The keyboard shows a done action; in this screen a search is
                                // started from the 搜索 box.
                                imeOptions = EditorInfo.IME_ACTION_DONE
                                gravity = Gravity.CENTER_VERTICAL
                                background = null
                                textSize = 14f
                                setTextColor(android.graphics.Color.parseColor("#333333"))
                                isSingleLine = true
                                maxLines = 1

                                // setTextCursorDrawable with a resource id exists only from API 29
                                // (Q), so older devices keep the default cursor.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    setTextCursorDrawable(R.drawable.search_et_cursor)
                                }

                                setHintTextColor(android.graphics.Color.parseColor("#999999"))
                                addTextChangedListener(searchTextWatcher(vm, showState))
                                // Stores this view globally so the clear button can reach the same
                                // instance; the reference is tied to the activity context that
                                // created it.
                                SearchEditor.edit = this
                            }
                        },
                        modifier = Modifier.fillMaxSize(),
                        update = { view ->
                            view.hint = hintText.value
                        }
                    )
                }

                Image(
                    modifier = Modifier
                        .size(32.dp)
                        .click {
                            // The order clears the visible text, empties the stored keyword,
                            // switches the list back to the default blocks by setting showState to
                            // true, and only then lets the view model clear its input-related
                            // state.
                            SearchEditor.edit?.setText("")
                            vm.searchKeyWord = ""
                            showState.value = true
                            vm.clearInput()
                        }
                        .padding(10.dp),
                    painter = painterResource(id = R.mipmap.ic_fuli_close),
                    contentDescription = null,
                )
            }

            // fillMaxHeight before the padding makes the full bar height plus the 20dp and 25dp
            // side paddings tappable, and a tap delegates to vm.searchClick.
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .click { vm.searchClick() }
                    .padding(start = 20.dp, end = 25.dp)
                    .wrapContentWidth(),
                contentAlignment = Alignment.Center
            ) {
                T(text = "搜索", textColor = c2, textSize = 14)
            }
        }

        // The tab row depends on the activity-level searchType, not on the view model's searchType
        // state; only the value 0 shows it.
        if (JPSearchActivity.searchType == 0) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 11.5.dp, vertical = 10.dp)
                    .padding(bottom = 5.dp)
                    .height(28.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Each tab passes its id and the currently selected id, and its click writes the
                // new id before tabClick, so tabClick reads the tab just chosen.
                SearchType(text = "搜游戏", 1, searchType.intValue) {
                    searchType.intValue = 1
                    vm.tabClick()
                }
                SearchType(text = "搜礼包", 2, searchType.intValue) {
                    searchType.intValue = 2
                    vm.tabClick()
                }
                SearchType(text = "搜活动", 3, searchType.intValue) {
                    searchType.intValue = 3
                    vm.tabClick()
                }
                SearchType(text = "搜新服", 4, searchType.intValue) {
                    searchType.intValue = 4
                    vm.tabClick()
                }
            }
        }

        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .background(CF8F9FB),
            state = vm.listState,
        ) {
            // The history item is added only when history has entries and the hot block only when
            // hots has entries, while ResultBlock is always added in this mode.
            if (showState.value) {
                if (history.isNotEmpty()) {
                    item {
                        SearchHeaderItem(
                            historyScroll = historyScroll,
                            vm = vm,
                            deleteState = deleteState,
                            history = history
                        )
                    }
                }

                if (hots.isNotEmpty()) {
                    item { HotBlock(scroll1, title1, hots) }
                }

                item { ResultBlock(scroll2, guests, games, title2, title3) }
            } else {
                // In result mode the custom games come first, then the tips row when tips is
                // non-empty, then the results or the no-result list.
                if (zdyGames.isNotEmpty()) {
                    items(zdyGames.size) { i ->
                        SearchResultItem(zdyGames, i)
                    }
                }

                if (tips.value.isNotEmpty()) {
                    item {
                        // SearchTipsItem returns a function that is invoked here with the
                        // LazyItemScope receiver.
                        SearchTipsItem(tips)(this)
                    }
                }

                if (resultState.value) {
                    // The same results1 list is rendered with a row type chosen by the selected
                    // tab; for example, value 2 draws every entry with SearchCardItem, and a value
                    // outside 1 to 4 adds no rows but still adds the footer.
                    when (searchType.intValue) {
                        1 -> {
                            items(results1.size) { i ->
                                SearchGameItem(results1)(this, i)
                            }
                        }

                        2 -> {
                            items(results1.size) { i ->
                                SearchCardItem(results1)(this, i)
                            }
                        }

                        3 -> {
                            items(results1.size) { i ->
                                SearchActiveItem(results1)(this, i)
                            }
                        }

                        4 -> {
                            items(results1.size) { i ->
                                SearchServerItem(results1)(this, i)
                            }
                        }
                    }

                    // When noMore is true the list ends with EndOfListBlock; otherwise
                    // SearchPageEffect is the last item, so it is composed only once the lazy list
                    // lays out that final position, when the user scrolls to the end.
                    if (noMore.value) {
                        item { EndOfListBlock() }
                    } else {
                        item { SearchPageEffect(vm, page) }
                    }
                } else {
                    // With resultState false the noResult entries use the same SearchResultItem
                    // row as the custom games.
                    items(noResult.size) { i ->
                        SearchResultItem(noResult, i)
                    }
                }

            }
        }
    }

    // The Unit key runs this once when SearchPage enters composition and cancels it when the page
    // leaves; because delay is cancellable, leaving within 500 ms skips searchPageLoadedBlock, and
    // withContext makes sure that call runs on the main thread.
    LaunchedEffect(Unit) {
        vm.initData()
        delay(500)
        withContext(Dispatchers.Main) {
            searchPageLoadedBlock()
        }
    }
}
