/*
 * Shares the single search EditText through SearchEditor.edit and keeps SearchVM in step with it.
 * The watcher copies every edit into searchKeyWord, and searchPageLoadedBlock gives the box focus
 * and the keyboard. Everything that uses edit treats null as no box and does nothing.
 */
package com.sy277.v27.search

import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatEditText
import androidx.compose.runtime.MutableState

/** The search box, shared between the views that read or empty it. */
object SearchEditor {
    var edit: AppCompatEditText? = null
}

/** Keeps vm.searchKeyWord equal to the box; an emptied box brings the idle panel back. */
fun searchTextWatcher(vm: SearchVM, showState: MutableState<Boolean>) = object : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
    override fun afterTextChanged(s: Editable?) {
        vm.searchKeyWord = s?.toString().orEmpty()
        // This only ever turns the idle panel on; hiding it is left to SearchVM's new searches.
        if (vm.searchKeyWord.isEmpty()) showState.value = true
    }
}

/** Once the screen has loaded: focus the search box and show the keyboard. */
fun searchPageLoadedBlock() {
    val edit = SearchEditor.edit ?: return
    edit.requestFocus()
    edit.context.getSystemService(InputMethodManager::class.java)?.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT)
}
