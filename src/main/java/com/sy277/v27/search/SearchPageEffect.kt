/*
 * Asks for the next result page once each time this item enters composition, because the Unit key
 * never changes.
 */
package com.sy277.v27.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState

@Composable
fun LazyItemScope.SearchPageEffect(
    vm: SearchVM,
    page: MutableIntState
) {
    LaunchedEffect(Unit) {
        // Page 1 becomes 2 before the call, so the counter holds the last page requested.
        page.intValue += 1
        vm.setPage(page.intValue)
        vm.search()
    }
}
