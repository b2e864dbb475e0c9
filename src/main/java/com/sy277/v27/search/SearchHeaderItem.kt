/*
 * Builds the top of the search screen: a 46dp bar holding the search field and a trade button,
 * then a 28dp strip of history chips that scrolls sideways. A changed query resets the page in vm
 * and searches again, and the trade button sends the GotoTrade intent. The caller holds the scroll
 * state, the delete flag and the history list, and the delete flag goes to both the search field
 * and every chip.
 */
package com.sy277.v27.search

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import com.sy277.app.R

@Composable
fun LazyItemScope.SearchHeaderItem(
    historyScroll: ScrollState,
    vm: SearchVM,
    deleteState: MutableState<Boolean>,
    history: SnapshotStateList<String>,
) {
    ConstraintLayout(
        modifier = Modifier
            .fillMaxWidth()
            .height(46.dp)
    ) {
        // The three refs run left to right: the search field, a 15dp gap, then the trade button.
        val (searchRef, spacerRef, tradeRef) = createRefs()
        // Setting the page to 1 before searching makes a new query start from its first page.
        Search(
            Modifier.constrainAs(searchRef) {
                start.linkTo(parent.start)
                end.linkTo(spacerRef.start)
                top.linkTo(parent.top)
                bottom.linkTo(parent.bottom)
                centerVerticallyTo(parent)
                // The search field takes whatever width is left between the parent start and the
                // gap, so a longer trade label narrows it.
                width = Dimension.fillToConstraints
            },
            vm = vm,
            deleteState = deleteState,
            searchChange = {
                vm.setPage(1)
                vm.search()
            },
            onEnterGame = { vm.onEnterGame(it) }
        )

        // Only the gap's end is linked, to the trade button's start, so its 15dp width is the
        // space before the button.
        Box(
            modifier = Modifier
                .size(15.dp)
                .constrainAs(spacerRef) {
                    end.linkTo(tradeRef.start)
                })
        // The trade button; its size decides where the box ends.
        TextButton(
            onClick = {
                vm.mSendEffect(SearchVM.Intent.GotoTrade)
            },
            modifier = Modifier
                .fillMaxHeight()
                .background(Color(0xFFFEB20b), RoundedCornerShape(16.dp))
                .constrainAs(tradeRef) {
                    // The button fills the bar's 46dp height and is centred on it.
                    end.linkTo(parent.end)
                    centerVerticallyTo(parent)
                }
        ) {
            Text(
                text = stringResource(R.string.through_trade),
                style = MaterialTheme.typography.labelLarge,
                color =
                    MaterialTheme.colorScheme.onPrimary,
            )
        }
    }

    // Keeping the ScrollState outside lets the strip keep its offset across recompositions while
    // chips run past the screen width.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(28.dp)
            .horizontalScroll(historyScroll),
        verticalAlignment = Alignment.Top,
    ) {
        // The 10dp boxes at both ends sit inside the scrolled content, so they scroll along with
        // the chips.
        Box(
            modifier = Modifier.size(10.dp)
        )
        // Each chip reads deleteState.value, so switching delete mode recomposes every chip, and
        // changes to the history list redraw the strip.
        history.forEach {
            ClickHistoryItem(
                history = it,
                deleteModel = deleteState.value, //是否为删除模式
            )
        }
        Box(
            modifier = Modifier.size(10.dp)
        )
    }
}
