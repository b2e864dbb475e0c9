/*
 * Renders one entry of a shared observable game list as a game-style search result row.
 */
package com.sy277.v27.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.sy277.app.core.data.model.game.GameInfoVo

class SearchGameItem(private val result: SnapshotStateList<GameInfoVo>){
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int){
        // The index must lie within the list's bounds, or the lookup throws.
        SearchResultGame(vo = result[index])
    }
}
