/*
 * Renders one entry of a shared observable game list as a card-style search result.
 */
package com.sy277.v27.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.sy277.app.core.data.model.game.GameInfoVo

class SearchCardItem(private val result: SnapshotStateList<GameInfoVo>){
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int){
        // Reading the snapshot list here makes this row recompose when the list changes.
        SearchResultCard(vo = result[index])
    }
}
