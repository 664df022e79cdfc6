package com.tn.rxindexpharmapos.ui.pos.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.tn.rxindexpharmapos.domain.tr
import com.tn.rxindexpharmapos.ui.components.Pill
import com.tn.rxindexpharmapos.ui.components.PillTone
import com.tn.rxindexpharmapos.ui.components.Tag
import com.tn.rxindexpharmapos.ui.components.TagTone
import com.tn.rxindexpharmapos.ui.components.Txt
import com.tn.rxindexpharmapos.ui.theme.Rx

/**
 * "Pro" is passed as is, not through tr, so it reads the same in both languages.
 */
@Composable
private fun `ProTag`() = Tag("Pro", TagTone.GOLD, true, "lock")

/**
 * Placeholder copy for a Pro feature. The Bengali and English sentences should carry the same
 * meaning.
 */
@Composable
private fun ColumnScope.`PCardBody`() {
        Txt(
            tr(
                "মালিক + সেলসম্যান আলাদা লগইন, কে কী বিক্রি করল তার হিসাব — Pro প্ল্যানে আসছে।",
                "Separate sign-ins for the owner and salesmen, and who sold what — coming in the Pro plan.",
            ),
            color = Rx.ink2, size = 13.sp, lineHeight = 21.sp,
        )
    }

@Composable
private fun `ThisComputerTag`() = Tag(tr("এই কম্পিউটারে", "This computer"), TagTone.INFO, true)

@Composable
private fun `BackupPill`() = Pill(PillTone.GREEN, tr("আপনার ডেটা · ব্যাকআপ হয়", "Your data · backed up"), true)

@Composable
private fun `OwnerPinPill`() = Pill(PillTone.GOLD, tr("মালিকের PIN", "Owner's PIN"), true)
