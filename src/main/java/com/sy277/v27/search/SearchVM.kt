/*
 * Holds all of the search screen's state as Compose snapshot state, so the page recomposes when
 * any of it changes. The search history is loaded from and saved to SharedPreferences as a JSON
 * array. The server is asked over HTTP for the idle panel and for pages of results. initData fills
 * the idle panel, while searchClick, tabClick, and setPage followed by search drive the results.
 * The request counter makes replies to superseded searches vanish, and navigation goes out through
 * the effects channel that JPSearchActivity drains.
 */
package com.sy277.v27.search

import android.app.Application
import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.sy277.app.R
import com.sy277.app.core.data.model.game.GameInfoVo
import com.sy277.v27.JPSearchActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.net.URL
import java.net.URLEncoder

/** The search screen's state, its history in SharedPreferences, and its calls to the game-box server. */
class SearchVM(application: Application) : AndroidViewModel(application) {
    /** What the screen asks its activity to do. */
    sealed interface Intent {
        data object GotoTrade : Intent
        data class EnterGame(val game: GameInfoVo) : Intent
    }

    val hintTextState = mutableStateOf("")
    val history = mutableStateListOf<String>()
    val hots = mutableStateListOf<GameInfoVo>()
    val guests = mutableStateListOf<GameInfoVo>()
    val games = mutableStateListOf<GameInfoVo>()
    val historyScroll = ScrollState(0)
    val scroll1 = ScrollState(0)
    val scroll2 = ScrollState(0)
    /**
     * Read once, when the view model is built: 0, meaning no type was given, becomes 1, and any
     * other value is kept.
     */
    val searchType = mutableIntStateOf(if (JPSearchActivity.searchType == 0) 1 else JPSearchActivity.searchType)
    val title1 = mutableStateOf("")
    val title2 = mutableStateOf("")
    val title3 = mutableStateOf("")
    val showState = mutableStateOf(true)
    val tips = mutableStateOf("")
    val resultState = mutableStateOf(true)
    val results1 = mutableStateListOf<GameInfoVo>()
    val noResult = mutableStateListOf<GameInfoVo>()
    val deleteState = mutableStateOf(false)
    val page = mutableIntStateOf(1)
    val noMore = mutableStateOf(false)
    val zdyGames = mutableStateListOf<GameInfoVo>()
    val listState = LazyListState()
    /**
     * A plain field, not state: searchTextWatcher writes it on each edit, and search reads it when
     * building a request.
     */
    var searchKeyWord = ""

    /**
     * The channel is unlimited, so trySend never drops an effect for lack of room, even while no
     * activity is collecting.
     */
    val effects = Channel<Intent>(Channel.UNLIMITED)

    private val server = application.getString(R.string.search_server)
    private val prefs = application.getSharedPreferences("search", Context.MODE_PRIVATE)

    /** Counts the searches (a page 1 or a clear starts one), so that a reply to an older one is dropped. */
    private var request = 0

    /** Fills the history and the server's blocks, on the main thread whatever the caller's context. */
    suspend fun initData() = withContext(Dispatchers.Main.immediate) {
        history.clear()
        // The default "[]" gives a first run an empty history.
        val saved = JSONArray(prefs.getString(HISTORY, "[]"))
        for (i in 0 until saved.length()) history.add(saved.getString(i))
        // A failed call leaves the history loaded and the server's blocks as they were.
        val data = fetch("/search/init") ?: return@withContext
        hintTextState.value = data.optString("hint")
        title1.value = data.optString("title1")
        title2.value = data.optString("title2")
        title3.value = data.optString("title3")
        hots.fill(data.games("hots"))
        guests.fill(data.games("guests"))
        games.fill(data.games("games"))
    }

    fun searchClick() {
        val keyWord = searchKeyWord.trim()
        if (keyWord.isEmpty()) return
        // Removing first keeps a single copy and moves a repeated keyword to the front: [三国, 星河]
        // followed by a search for 星河 gives [星河, 三国]. An eleventh keyword pushes the oldest one
        // out.
        history.remove(keyWord)
        history.add(0, keyWord)
        while (history.size > MAX_HISTORY) history.removeAt(history.lastIndex)
        saveHistory()
        SearchEditor.edit?.let {
            it.context.getSystemService(InputMethodManager::class.java)?.hideSoftInputFromWindow(it.windowToken, 0)
        }
        newSearch()
    }

    fun tabClick() {
        // Keeps the keyword. search reads searchType afresh, so the tab's new type must already be
        // in searchType before this call.
        if (searchKeyWord.isNotBlank()) newSearch()
    }

    private fun newSearch() {
        clearInput()
        // Nothing shows until page 1 is back, so no footer asks for page 2 before it.
        resultState.value = false
        showState.value = false
        search()
    }

    fun setPage(page: Int) {
        // Does not search by itself; the caller then asks for the page with search, and noMore is
        // left as it is.
        this.page.intValue = page
    }

    /** Asks for the current page of the current keyword and type. */
    fun search() {
        val page = this.page.intValue
        // Page 1 opens a new request number and later pages reuse it. For example, with request at
        // 3, page 2 is asked for with id 3. A new search then makes clearInput raise request to 4
        // and page 1 raise it to 5, so the late page-2 reply (3 ≠ 5) is dropped.
        val id = if (page == 1) ++request else request
        // The keyword is trimmed and URL-encoded as UTF-8, so spaces become + and non-ASCII
        // characters become %XX escapes.
        val query = "/search?kw=${URLEncoder.encode(searchKeyWord.trim(), "UTF-8")}&type=${searchType.intValue}&page=$page"
        viewModelScope.launch {
            val data = fetch(query) ?: return@launch
            // Checked on the main thread after the network wait, so only the newest search writes
            // the lists.
            if (id != request) return@launch
            val list = data.games("list")
            if (page == 1) {
                results1.fill(list)
                zdyGames.fill(data.games("zdy"))
                tips.value = data.optString("tips")
                // Recommendations show only when page 1 is empty; otherwise any earlier set is
                // cleared.
                noResult.fill(if (list.isEmpty()) data.games("recommend") else emptyList())
                // false means no results, the same state newSearch set while waiting.
                resultState.value = list.isNotEmpty()
            } else if (list.isEmpty()) {
                // An empty later page marks the end and leaves the results already shown as they
                // are.
                noMore.value = true
            } else {
                results1.addAll(list)
            }
        }
    }

    /** Drops the results of the last search. */
    fun clearInput() {
        // Any reply still on its way is dropped, since its id no longer matches request.
        request++
        results1.clear()
        tips.value = ""
        zdyGames.clear()
        noResult.clear()
        page.intValue = 1
        noMore.value = false
    }

    fun deleteAll() {
        history.clear()
        saveHistory()
    }

    fun onEnterGame(game: GameInfoVo) = mSendEffect(Intent.EnterGame(game))

    fun mSendEffect(effect: Intent) {
        // The result is ignored; an unlimited channel refuses only once it is closed.
        effects.trySend(effect)
    }

    /**
     * toList takes a plain copy of the snapshot list for JSONArray, and apply writes it in the
     * background.
     */
    private fun saveHistory() = prefs.edit().putString(HISTORY, JSONArray(history.toList()).toString()).apply()

    /** The server's answer, or null when the call fails. */
    private suspend fun fetch(path: String): JSONObject? = withContext(Dispatchers.IO) {
        // Any failure, from the connection to unparsable JSON, becomes null; the reply is read
        // whole as UTF-8 text.
        runCatching { JSONObject(URL(server + path).readText()) }.getOrNull()
    }

    private fun JSONObject.games(name: String): List<GameInfoVo> {
        // A missing array gives no games, and missing fields fall back to 0 or "" through optInt
        // and optString.
        val array = optJSONArray(name) ?: return emptyList()
        return List(array.length()) {
            val game = array.getJSONObject(it)
            GameInfoVo(
                game.optInt("gameid"), game.optString("gamename"), game.optString("genre_name"),
                game.optInt("hot"), game.optString("card_name"), game.optString("activity_title"),
                game.optString("server_name"), game.optString("begin_time"),
            )
        }
    }

    private fun SnapshotStateList<GameInfoVo>.fill(list: List<GameInfoVo>) {
        clear()
        addAll(list)
    }

    private companion object {
        const val HISTORY = "history"
        const val MAX_HISTORY = 10
    }
}
