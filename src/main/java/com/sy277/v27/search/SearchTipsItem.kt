/*
 * Shows the current text of a shared mutable string as a search tips title row.
 */
package com.sy277.v27.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class SearchTipsItem(private val tips: MutableState<String>){
    @Composable
    operator fun invoke(scope: LazyItemScope){
        // Reading value here makes the row recompose whenever the tips text changes.
        SearchResultTips(title = tips.value)
    }
}
