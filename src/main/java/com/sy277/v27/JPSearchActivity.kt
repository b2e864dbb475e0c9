/*
 * Hosts the Compose search page and turns the view model's effects into activity starts. onCreate
 * puts the instance and the requested type into the companion first, because SearchVM reads
 * JPSearchActivity.searchType when it is built. Each effect from SearchVM.effects becomes an
 * Intent by action name; SearchVM.Intent is written out in full because android.content.Intent is
 * the imported one.
 */
package com.sy277.v27

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.sy277.v27.search.SearchPage
import com.sy277.v27.search.SearchVM
import kotlinx.coroutines.launch

/** The search screen. Opened with the extra "type" (1..4) it searches that type alone, without tabs. */
class JPSearchActivity : ComponentActivity() {
    companion object {
        /** The open search screen, null when none is. */
        var activity: JPSearchActivity? = null

        /** The type the screen was opened with, 0 when none was given. */
        var searchType = 0

        const val EXTRA_TYPE = "type"
        const val ACTION_TRADE = "com.sy277.app.action.TRADE"
        const val ACTION_GAME = "com.sy277.app.action.GAME_DETAIL"
        const val EXTRA_GAME_ID = "gameid"
    }

    /**
     * Lazy: the view model is created on its first read, which comes after onCreate has stored
     * searchType.
     */
    private val vm: SearchVM by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity = this
        searchType = intent.getIntExtra(EXTRA_TYPE, 0)
        setContent { SearchPage(vm) }
        lifecycleScope.launch {
            // The loop ends when lifecycleScope is cancelled at destroy, and effects sent in the
            // meantime wait in the unlimited channel for the next collector.
            for (effect in vm.effects) {
                when (effect) {
                    SearchVM.Intent.GotoTrade -> startActivity(Intent(ACTION_TRADE))
                    is SearchVM.Intent.EnterGame ->
                        startActivity(Intent(ACTION_GAME).putExtra(EXTRA_GAME_ID, effect.game.gameid))
                }
            }
        }
    }

    override fun onDestroy() {
        // The field is cleared only if it still holds this instance, so a newer screen that has
        // already registered itself stays in place.
        if (activity === this) activity = null
        super.onDestroy()
    }
}
