package com.tn.rxindexpharmapos.ui.pos.overlays

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexpharmapos.domain.tr
import com.tn.rxindexpharmapos.ui.components.KHint
import com.tn.rxindexpharmapos.ui.components.Txt
import com.tn.rxindexpharmapos.ui.theme.Rx

/** Shared button contents and list placeholder used by the pay overlays. */
object ComposableSingletonsPayOverlaysKt {
    /**
     * Each slot is a val on an object, so the lambda is built once and the same instance is reused
     * on every recomposition. The inner Row sets its own 6dp gap and centring between label and
     * key hint, so it does not rely on the caller's row arrangement.
     */
    internal val writeToKhataContent: @Composable RowScope.() -> Unit = {
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // tr gets the Bengali text first and the English text second.
            Txt(
                text = tr("খাতায় লিখুন", "Write to khata"),
                color = Color.White,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
            )
            // The hint is marked primary to match the white label; goBackContent leaves primary
            // off and sets no label colour.
            KHint(text = "Enter", primary = true)
        }
    }

    internal val collectContent: @Composable RowScope.() -> Unit = {
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Txt(
                text = tr("জমা করুন", "Collect"),
                color = Color.White,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
            )
            KHint(text = "Enter", primary = true)
        }
    }

    /**
     * There is no inner Row here, so the label and hint go straight into the caller's RowScope and
     * take their spacing and alignment from that row. It uses smaller 15sp text than the 17sp
     * labels above.
     */
    internal val goBackContent: @Composable RowScope.() -> Unit = {
        Txt(
            text = tr("ফিরে যান", "Go back"),
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
        )
        KHint(text = "Esc")
    }

    /**
     * This uses the same flat layout as goBackContent, but with a white label and a primary Enter
     * hint.
     */
    internal val sellAnywayContent: @Composable RowScope.() -> Unit = {
        Txt(
            text = tr("তবুও বিক্রি করুন", "Sell anyway"),
            color = Color.White,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
        )
        KHint(text = "Enter", primary = true)
    }

    internal val addCustomerContent: @Composable RowScope.() -> Unit = {
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Txt(
                text = tr("কাস্টমার যোগ করুন", "Add customer"),
                color = Color.White,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
            )
            KHint(text = "Enter", primary = true)
        }
    }

    internal val moneyReceivedConfirmContent: @Composable RowScope.() -> Unit = {
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Txt(
                text = tr("টাকা এসেছে — নিশ্চিত", "Money received — confirm"),
                color = Color.White,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
            )
            KHint(text = "Enter", primary = true)
        }
    }

    internal val confirmContent: @Composable RowScope.() -> Unit = {
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Txt(
                text = tr("নিশ্চিত করুন", "Confirm"),
                color = Color.White,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
            )
            KHint(text = "Enter", primary = true)
        }
    }

    internal val saveContent: @Composable RowScope.() -> Unit = {
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Txt(
                text = tr("সংরক্ষণ করুন", "Save"),
                color = Color.White,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
            )
            KHint(text = "Enter", primary = true)
        }
    }

    /**
     * The LazyItemScope receiver means this can only be emitted as an item inside a lazy list, not
     * as button content.
     */
    internal val noCustomerFoundContent: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(18.dp),
            contentAlignment = Alignment.Center,
        ) {
            // With fillMaxWidth, the centred Box keeps the message centred across the full list
            // width.
            Txt(
                text = tr(
                    "কেউ মেলেনি — নাম লিখলে নতুন তৈরি হবে",
                    "No one found — type a name to add a new one",
                ),
                color = Rx.ink3,
                fontSize = 13.sp,
            )
        }
    }
}
