/*
 * Builds the children of a search-history header inside a ConstraintLayout by running directly
 * against the Composer. Each pass writes the shared content tracker, resets the scope, creates
 * five refs and emits either the edit row or the delete icon. Every constrain block and click
 * handler is kept in the slot table and rebuilt only when the ref or SearchVM instance it captures
 * differs from the stored one. After composition, a remembered SearchConstraintLayoutSetCapture
 * runs as a SideEffect and hands the constraints declared in this pass to the start/end states or
 * the channel.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.sy277.v27.search

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.node.Ref
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet
import com.sy277.app.R
import com.sy277.jp.CC
import com.sy277.jp.c2
import com.sy277.jp.c80
import com.sy277.jp.cFF5342
import com.sy277.v31.T
import com.sy277.v31.click
import kotlinx.coroutines.channels.Channel

/**
 * Content of the search-history header. The title is always shown, followed by either the delete
 * icon or the "全部删除"/divider/"完成" row, depending on deleteState.
 */
internal class SearchConstraintLayoutContent(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<RawConstraintSet>,
    private val start: MutableState<RawConstraintSet?>,
    private val end: MutableState<RawConstraintSet?>,
    private val vm: SearchVM,
    private val deleteState: MutableState<Boolean>,
) : (Composer, Int) -> Unit {
    override fun invoke(composer0: Composer, changed: Int) {
        // When the low two bits of changed equal 2 and the composer allows skipping, the whole
        // group is skipped and the previous children stay as they are.
        if ((changed and 3) == 2 && composer0.skipping) {
            composer0.skipToGroupEnd()
            return
        }
        // Tracing starts only while a trace is active, and it is closed by the matching check
        // before the method returns.
        if (isTraceInProgress()) {
            traceEventStart(-74958949, changed, -1, "androidx.constraintlayout.compose.ConstraintLayout.<anonymous> (ConstraintLayout.kt:371)")
        }
        // Writes the tracker that SearchConstraintLayoutMeasurePolicy reads, so measuring is tied
        // to this content pass.
        contentTracker.value = Unit
        // Only the first content pass moves the source off Unknown, and later passes leave it as
        // Content.
        if (compositionSource.value == CompositionSource.Unknown)
            compositionSource.value = CompositionSource.Content
        // Clears what the scope recorded in the previous pass, so that only this pass's
        // constrainAs calls define the layout.
        scope.reset()
        with(scope) {
            composer0.startReplaceGroup(1746869115)
            // All five refs are created on every pass, whichever branch runs. deleteIconRef is
            // used only when deleteState is false, and the other three only when it is true.
            val (titleRef, deleteIconRef, deleteAllRef, dividerRef, doneRef) = createRefs()
            composer0.startReplaceGroup(1849434622)
            // ConstrainTitleLambda captures nothing, so it is remembered once without keys.
            var titleBlock = composer0.rememberedValue()
            if (titleBlock === Composer.Empty) {
                titleBlock = ConstrainTitleLambda
                composer0.updateRememberedValue(titleBlock)
            }
            composer0.endReplaceGroup()
            T(
                "搜索历史",
                Modifier
                    .constrainAs(
                        ref = titleRef,
                        constrainBlock = titleBlock as (ConstrainScope) -> Unit
                    ),
                c2,
                15,
                true,
                false,
                composer0,
                28038,
                32
            )
            // Reading deleteState here makes a toggle recompose this content. Each branch opens
            // its own group key, so switching branches replaces the remembered slots instead of
            // reusing them across branches.
            if (deleteState.value) {
                composer0.startReplaceGroup(1747084223)
                composer0.startReplaceGroup(-1633490746)
                // The non-short-circuit or is used so both changed calls always run. Skipping the
                // second one would leave the composer's slot reads out of step on the next pass.
                val deleteAllBlockChanged = composer0.changed(doneRef) or composer0.changed(titleRef)
                var deleteAllBlock = composer0.rememberedValue()
                if (deleteAllBlockChanged || deleteAllBlock === Composer.Empty) {
                    // The block captures doneRef and titleRef, so it is rebuilt whenever either
                    // ref differs from the one stored last time.
                    deleteAllBlock = ConstrainDeleteAllLambda(doneRef, titleRef)
                    composer0.updateRememberedValue(deleteAllBlock)
                }
                composer0.endReplaceGroup()
                // The constrained modifier is kept in its own value so the click handler and
                // padding can be chained onto it after the handler is remembered.
                val deleteAllModifier = Modifier
                    .constrainAs(
                        ref = deleteAllRef,
                        constrainBlock = deleteAllBlock as (ConstrainScope) -> Unit
                    )
                composer0.startReplaceGroup(5004770)
                // changedInstance compares by identity, so a new SearchVM instance yields a new
                // delete-all handler bound to that instance.
                val vmChanged = composer0.changedInstance(vm)
                var deleteAllClick = composer0.rememberedValue()
                if (vmChanged || deleteAllClick === Composer.Empty) {
                    deleteAllClick = DeleteAllClickLambda(vm)
                    composer0.updateRememberedValue(deleteAllClick)
                }
                composer0.endReplaceGroup()
                T(
                    "全部删除",
                    deleteAllModifier
                        .click(deleteAllClick as () -> Unit, composer0, 0)
                        .padding(
                            all = 12.dp
                        ),
                    c80,
                    0,
                    false,
                    false,
                    composer0,
                    390,
                    56
                )
                composer0.startReplaceGroup(-1746271574)
                // All three changed calls run because they are joined with or, and the divider
                // block is rebuilt when any of its three refs changes.
                val dividerBlockChanged =
                    composer0.changed(titleRef) or composer0.changed(deleteAllRef) or composer0.changed(doneRef)
                var dividerBlock = composer0.rememberedValue()
                if (dividerBlockChanged || dividerBlock === Composer.Empty) {
                    dividerBlock = ConstrainDividerLambda(titleRef, deleteAllRef, doneRef)
                    composer0.updateRememberedValue(dividerBlock)
                }
                composer0.endReplaceGroup()
                // The divider is a box 12.dp high and 0.5.dp wide, filled with CC, and placed by
                // the dividerRef constraints.
                Box(
                    modifier = Modifier
                        .constrainAs(
                            dividerRef,
                            dividerBlock as (ConstrainScope) -> Unit
                        )
                        .height(12.dp)
                        .width(0.5.dp)
                        .background(CC),
                    composer0,
                    0
                )
                composer0.startReplaceGroup(5004770)
                // The done block depends only on titleRef, so only a change in that ref rebuilds
                // it.
                val doneBlockChanged = composer0.changed(titleRef)
                var doneBlock = composer0.rememberedValue()
                if (doneBlockChanged || doneBlock === Composer.Empty) {
                    doneBlock = ConstrainDoneLambda(titleRef)
                    composer0.updateRememberedValue(doneBlock)
                }
                composer0.endReplaceGroup()
                val doneModifier = Modifier
                    .constrainAs(
                        doneRef,
                        constrainBlock = doneBlock as (ConstrainScope) -> Unit
                    )
                composer0.startReplaceGroup(5004770)
                // No key: the remembered lambda keeps the first deleteState it was built
                // with.
                var doneClick = composer0.rememberedValue()
                if (doneClick === Composer.Empty) {
                    doneClick = DoneClickLambda(deleteState)
                    composer0.updateRememberedValue(doneClick)
                }
                composer0.endReplaceGroup()
                T(
                    "完成",
                    doneModifier
                        .click(doneClick as () -> Unit, composer0, 48)
                        .padding(
                            all = 12.dp
                        ),
                    cFF5342,
                    0,
                    false,
                    false,
                    composer0,
                    390,
                    56
                )
                // Closes the edit-row group opened when deleteState was true.
                composer0.endReplaceGroup()
            } else {
                composer0.startReplaceGroup(1747743624)
                val deletePainter = painterResource(
                    R.mipmap.ic_game_search_delete,
                    composer0,
                    0
                )
                // The size of 32.dp is applied before the 6.dp padding, so the painter fills 32 -
                // 2 × 6 = 20.dp with FillBounds.
                val iconModifier = Modifier.size(32.dp)
                composer0.startReplaceGroup(5004770)
                // No key: the remembered lambda keeps the first deleteState it was built
                // with.
                var deleteClick = composer0.rememberedValue()
                if (deleteClick === Composer.Empty) {
                    deleteClick = DeleteClickLambda(deleteState)
                    composer0.updateRememberedValue(deleteClick)
                }
                composer0.endReplaceGroup()
                val clickableIconModifier = iconModifier.click(deleteClick as () -> Unit, composer0, 54)
                composer0.startReplaceGroup(5004770)
                // The icon's constraints capture only titleRef, so the icon block is rebuilt only
                // when that ref changes.
                val iconBlockChanged = composer0.changed(titleRef)
                var iconBlock = composer0.rememberedValue()
                if (iconBlockChanged || iconBlock === Composer.Empty) {
                    iconBlock = ConstrainDeleteIconLambda(titleRef)
                    composer0.updateRememberedValue(iconBlock)
                }
                composer0.endReplaceGroup()
                Image(
                    deletePainter,
                    contentDescription = null,
                    contentScale = ContentScale.FillBounds,
                    modifier = clickableIconModifier
                        .constrainAs(
                            ref = deleteIconRef,
                            constrainBlock = iconBlock as (ConstrainScope) -> Unit
                        )
                        .padding(
                            all = 6.dp
                        ),
                    colorFilter = null,
                    composer = composer0,
                    changed = 24624,
                    mask = 104
                )
                // Closes the delete-icon group of the false branch.
                composer0.endReplaceGroup()
            }
            // Closes the group opened before the refs were created.
            composer0.endReplaceGroup()
        }
        // The capture is keyed only on the scope and channel instances, and both checks run
        // because of the non-short-circuit or.
        val captureChanged = composer0.changedInstance(scope) or composer0.changedInstance(channel)
        var capture = composer0.rememberedValue()
        if (captureChanged || capture === Composer.Empty) {
            capture = SearchConstraintLayoutSetCapture(scope, start, end, channel)
            composer0.updateRememberedValue(capture)
        }
        // SideEffect runs the capture after each successful composition, so it sees the
        // constraints declared in this pass.
        SideEffect(capture as () -> Unit, composer0, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
