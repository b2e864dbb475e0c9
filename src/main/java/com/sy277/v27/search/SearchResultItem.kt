/*
 * Shows the game at index in the result list, and index must lie within 0 until result.size.
 */
package com.sy277.v27.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.sy277.app.core.data.model.game.GameInfoVo

@Composable
fun LazyItemScope.SearchResultItem(
    result: SnapshotStateList<GameInfoVo>,
    index: Int,
) {
    SearchResultGame(
        vo = result[index]
    )
}
