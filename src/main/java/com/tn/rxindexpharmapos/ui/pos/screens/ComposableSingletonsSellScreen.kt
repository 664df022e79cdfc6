package com.tn.rxindexpharmapos.ui.pos.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexpharmapos.domain.tr
import com.tn.rxindexpharmapos.ui.components.KHint
import com.tn.rxindexpharmapos.ui.components.Txt
import com.tn.rxindexpharmapos.ui.icons.RxIcon

// Label of the cash payment button
internal val cashButtonContent: @Composable RowScope.() -> Unit = {
    Column(verticalArrangement = Arrangement.spacedBy(3.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Icon tint stays white to match the white label beside it.
            RxIcon("banknote", 17.dp, Color.White, 2f)
            Txt(
                t = "ক্যাশ".tr("Cash"),
                color = Color.White,
                size = 15.sp,
                weight = FontWeight.Bold,
                maxLines = 1
            )
        }
        // onDark matches the white icon and label above; a light button background would need both
        // changed together.
        KHint(hint = "Ctrl+F5", onDark = true)
    }
}

// Label of the mobile payment button
internal val mobilePayButtonContent: @Composable RowScope.() -> Unit = {
    Column(verticalArrangement = Arrangement.spacedBy(3.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        // No color is set, so this label uses Txt's default color rather than the white of the
        // other two payment labels.
        Txt(
            t = "বিকাশ/নগদ".tr("bKash/Nagad"),
            size = 13.5.sp,
            weight = FontWeight.Bold,
            maxLines = 1
        )
        // Unlike the cash and due labels, this hint omits onDark, pairing with the label's default
        // text color.
        KHint(hint = "Ctrl+F6")
    }
}

// Label of the due (credit) sale button
internal val dueButtonContent: @Composable RowScope.() -> Unit = {
    Column(verticalArrangement = Arrangement.spacedBy(3.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            RxIcon("book", 16.dp, Color.White, 2f)
            Txt(
                t = "বাকি".tr("Due"),
                color = Color.White,
                size = 15.sp,
                weight = FontWeight.Bold,
                maxLines = 1
            )
        }
        // The hint is display text only and should stay in sync with whatever shortcut triggers a
        // due sale.
        KHint(hint = "Ctrl+F9", onDark = true)
    }
}
