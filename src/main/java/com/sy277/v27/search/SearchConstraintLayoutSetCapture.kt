/*
 * Runs as a SideEffect after each content pass. It wraps the scope's container object in a
 * RawConstraintSet and routes the set either into the start and end states or into the channel.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.sy277.v27.search

import androidx.compose.runtime.MutableState
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.RawConstraintSet
import kotlinx.coroutines.channels.Channel

internal class SearchConstraintLayoutSetCapture(
    private val scope: ConstraintLayoutScope,
    private val start: MutableState<RawConstraintSet?>,
    private val end: MutableState<RawConstraintSet?>,
    private val channel: Channel<RawConstraintSet>,
) : () -> Unit {
    override fun invoke() {
        val rawSet = RawConstraintSet(scope.containerObject.clone())
        // The first pass seeds both start and end; later passes go through the channel.
        if (start.value != null && end.value != null) {
            // trySend does not suspend, and if the channel cannot accept the set, the failed
            // result is ignored and this snapshot is dropped.
            channel.trySend(rawSet)
        } else {
            start.value = rawSet
            // end receives the very instance just stored in start, so both states begin with the
            // same set.
            end.value = start.value
        }
    }
}
