/*
 * Lets code that already holds a Composer call Box, painterResource, SideEffect and Image, and
 * supplies the history header's layout and click lambdas as named classes. Each wrapper runs the
 * ordinary composable through runComposable on the given composer; the changed and mask arguments
 * are accepted but never read. The Constrain classes pin 搜索历史 18 dp from the top-left and centre
 * every other control vertically on the title's line, so the title's reference must exist before
 * they are applied. The click classes change only deleteState or the view model's history.
 */
package com.sy277.v27.search

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import com.sy277.v31.runComposable

// The pieces that SearchConstraintLayoutContent calls in their compiled form: composables that take
// the composer and their changed flags, and the lambdas of SearchPageConstraintContent as classes.

fun Box(modifier: Modifier, composer: Composer, changed: Int) = composer.runComposable { Box(modifier) }

fun painterResource(id: Int, composer: Composer, changed: Int): Painter = composer.runComposable { painterResource(id) }

fun SideEffect(effect: () -> Unit, composer: Composer, changed: Int) = composer.runComposable { SideEffect(effect) }

fun Image(
    painter: Painter,
    contentDescription: String?,
    contentScale: ContentScale,
    modifier: Modifier,
    colorFilter: ColorFilter?,
    composer: Composer,
    changed: Int,
    mask: Int,
) = composer.runComposable {
    // From contentScale on, the arguments are named, because Image's alignment parameter sits
    // between modifier and contentScale and is left at its default.
    Image(painter, contentDescription, modifier, contentScale = contentScale, colorFilter = colorFilter)
}

/** The title: 搜索历史. */
internal object ConstrainTitleLambda : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) = with(scope) {
        top.linkTo(parent.top, 18.dp)
        start.linkTo(parent.start, 18.dp)
    }
}

/** 全部删除, on the title's line before 完成. */
internal class ConstrainDeleteAllLambda(
    private val done: ConstrainedLayoutReference,
    private val title: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) = with(scope) {
        top.linkTo(title.top)
        bottom.linkTo(title.bottom)
        // Anchored only by its end, so the control grows leftwards from 12 dp before 完成 and its
        // left edge depends on the width of its text.
        end.linkTo(done.start, 12.dp)
    }
}

/** The divider between 全部删除 and 完成. */
internal class ConstrainDividerLambda(
    private val title: ConstrainedLayoutReference,
    private val delete: ConstrainedLayoutReference,
    private val done: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) = with(scope) {
        top.linkTo(title.top)
        bottom.linkTo(title.bottom)
        // Both horizontal sides are linked, so ConstraintLayout centres the divider in the gap
        // between 全部删除 and 完成.
        start.linkTo(delete.end)
        end.linkTo(done.start)
    }
}

/** 完成, on the title's line at the end. */
internal class ConstrainDoneLambda(private val title: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) = with(scope) {
        top.linkTo(title.top)
        bottom.linkTo(title.bottom)
        // Sits 6 dp from the parent's end, where the delete icon uses 18 dp.
        end.linkTo(parent.end, 6.dp)
    }
}

/** The delete icon, on the title's line at the end. */
internal class ConstrainDeleteIconLambda(private val title: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) = with(scope) {
        top.linkTo(title.top)
        bottom.linkTo(title.bottom)
        end.linkTo(parent.end, 18.dp)
    }
}

internal class DeleteAllClickLambda(private val vm: SearchVM) : () -> Unit {
    /**
     * Clears the list and writes the empty list to SharedPreferences, so the deletion outlasts a
     * restart.
     */
    override fun invoke() = vm.deleteAll()
}

internal class DoneClickLambda(private val deleteState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        // Leaves delete mode, and history entries go back to plain text that fills the box on tap.
        deleteState.value = false
    }
}

internal class DeleteClickLambda(private val deleteState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        // Enters delete mode; ClickHistoryItem then marks each entry with × and ignores taps on
        // it.
        deleteState.value = true
    }
}
