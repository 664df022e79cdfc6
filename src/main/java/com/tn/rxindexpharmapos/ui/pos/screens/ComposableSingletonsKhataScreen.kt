package com.tn.rxindexpharmapos.ui.pos.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.tn.rxindexpharmapos.domain.tr
import com.tn.rxindexpharmapos.ui.components.EmptyState

/**
 * Shown when the customer list has no match. Both language strings name Ctrl+F9, so keep them in
 * step if that shortcut text changes.
 */
@Composable
private fun LazyItemScope.`KhataEmptyItem`() = EmptyState(
        title = tr("কেউ মেলেনি", "No one found"),
        body = tr(
            "\"নতুন\" চেপে কাস্টমার যোগ করুন (আগের বাকিসহ), অথবা বাকিতে বিক্রির সময় (Ctrl+F9)।",
            "Press \"New\" to add a customer (with an earlier due), or add one while selling on due (Ctrl+F9).",
        ),
        icon = "users",
    )
