/*
 * Lays out the search-history header with a hand-built ConstraintLayout. It remembers a measurer,
 * a scope, a constraint set and a measure policy for this place in the composition, then gives
 * MultiMeasureLayout a content object that draws and constrains the header's controls. The
 * suppressions allow references to declarations this module cannot normally see and to deprecated
 * APIs such as MultiMeasureLayout.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "DEPRECATION")

package com.sy277.v27.search

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.MultiMeasureLayout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.semantics
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl
import androidx.constraintlayout.compose.Measurer2
import androidx.constraintlayout.core.widgets.Optimizer
import com.sy277.app.core.data.model.game.GameInfoVo

/**
 * The search-history header (搜索历史 and its delete controls): ConstraintLayout's inline body,
 * written out with SearchPageConstraintContent as its content. The header has no query or game of
 * its own to hand searchChange and onEnterGame.
 */
@Composable
fun Search(
    modifier: Modifier,
    vm: SearchVM,
    deleteState: MutableState<Boolean>,
    searchChange: () -> Unit,
    onEnterGame: (GameInfoVo) -> Unit,
) {
    val density = LocalDensity.current
    val measurer = remember { Measurer2(density) }
    val scope = remember { ConstraintLayoutScope() }
    val remeasureRequesterState = remember { mutableStateOf(false) }
    val constraintSet = remember { ConstraintSetForInlineDsl(scope) }
    // neverEqualPolicy makes every write, even of Unit, count as a change, so anything reading the
    // tracker is invalidated on each write.
    val contentTracker = remember { mutableStateOf(Unit, neverEqualPolicy()) }
    val measurePolicy = remember {
        SearchConstraintLayoutMeasurePolicy(
            contentTracker, measurer, constraintSet, Optimizer.OPTIMIZATION_STANDARD, remeasureRequesterState
        )
    }
    // Unlike the remembered pieces, this is built anew on every composition, so it always holds
    // the current vm and deleteState.
    val content = SearchPageConstraintContent(
        contentTracker, scope, SearchConstraintLayoutRemeasure(remeasureRequesterState, constraintSet), vm, deleteState
    )
    MultiMeasureLayout(
        modifier = modifier.semantics(properties = SearchConstraintLayoutSemantics(measurer)),
        measurePolicy = measurePolicy,
        content = { content() },
    )
}
