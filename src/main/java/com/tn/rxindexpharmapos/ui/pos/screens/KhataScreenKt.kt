package com.tn.rxindexpharmapos.ui.pos.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.People
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import com.tn.rxindexpharmapos.domain.model.Customer

// File-level helpers for the Khata screen: state accessors and the customer list builder.

private fun updateQuery(queryState: MutableState<String>, value: String) {
    setQuery(queryState, value)
}

private fun LazyListScope.buildCustomerItems(
    list: List<Customer>,
    selectedIdState: MutableState<String>,
    collectingState: MutableState<Boolean>,
    editingState: MutableState<Boolean>
) {
    // These delegates write through to the caller's MutableState, so assignments inside the click
    // lambdas update the screen's state.
    var selectedId by selectedIdState
    var collecting by collectingState
    var editing by editingState

    // On an empty list only this placeholder item is emitted, since items() adds nothing.
    if (list.isEmpty()) item {
        EmptyState(Icons.Default.People, "No customers yet", "Add your first customer to start tracking balances")
    }
    // Keys must be unique: a repeated customer id makes the lazy list throw. The key keeps each
    // tile's state with its customer when the list changes. Selecting a tile clears both modes,
    // and edit turns collecting off, so the two are never set together.
    items(list, key = { it.id }) { c ->
        KhataCustomerTile(c, c.id == selectedId,
            onClick = { selectedId = c.id; collecting = false; editing = false },
            onEdit = {
                selectedId = c.id; editing = true; collecting = false
            })
    }
}

private fun getQuery(queryState: MutableState<String>): String {
    var value by queryState
    return value
}

private fun setQuery(queryState: MutableState<String>, value: String) {
    // The copy refers to the same MutableState object, so the write reaches the caller.
    var queryState1 = queryState
    queryState1.value = value
}

private fun getSelectedId(selectedIdState: MutableState<String>): String {
    var value by selectedIdState
    return value
}

private fun setSelectedId(selectedIdState: MutableState<String>, value: String) {
    var selectedIdState1 = selectedIdState
    selectedIdState1.value = value
}

private fun getCollecting(collectingState: MutableState<Boolean>): Boolean {
    var value by collectingState
    return value
}

private fun setCollecting(collectingState: MutableState<Boolean>, value: Boolean) {
    var collectingState1 = collectingState
    collectingState1.value = value
}

private fun getAdding(addingState: MutableState<Boolean>): Boolean {
    var value by addingState
    return value
}

private fun setAdding(addingState: MutableState<Boolean>, value: Boolean) {
    var addingState1 = addingState
    addingState1.value = value
}

private fun getEditing(editingState: MutableState<Boolean>): Boolean {
    var value by editingState
    return value
}

private fun setEditing(editingState: MutableState<Boolean>, value: Boolean) {
    var editingState1 = editingState
    editingState1.value = value
}
