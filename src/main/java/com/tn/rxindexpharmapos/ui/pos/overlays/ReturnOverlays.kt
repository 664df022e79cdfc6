package com.tn.rxindexpharmapos.ui.pos.overlays

import androidx.compose.foundation.layout.Arrangement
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

/**
 * This and most buttons below wrap their own 6.dp-spaced Row, so RowScope only limits where they
 * can be called.
 */
@Composable private fun RowScope.GiveMoneyBackButton() = Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) { RxIcon("banknote",19.dp,Color.White,2f); Txt(tr("টাকা ফেরত দিন","Give the money back"),color=Color.White,fontSize=17.sp,fontWeight=FontWeight.Bold); KHint("Enter",true) }

@Composable private fun RowScope.WriteToKhataButton() = Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) { RxIcon("book",18.dp,Color.White,2f); Txt(tr("খাতায় লিখুন","Write to khata"),color=Color.White,fontSize=17.sp,fontWeight=FontWeight.Bold); KHint("Enter",true) }

/**
 * The arrow comes after the label here, while the money and khata buttons put their icon first.
 */
@Composable private fun RowScope.GoToCreditSellingButton() = Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) { Txt(tr("ক্রেডিট নিয়ে বিক্রিতে যান","Go to selling with the credit"),color=Color.White,fontSize=17.sp,fontWeight=FontWeight.Bold); RxIcon("arrowR",18.dp,Color.White,2f); KHint("Enter",true) }

/**
 * Unlike the other buttons, this adds no Row of its own: the text and arrow go straight into the
 * caller's RowScope, so that caller sets their spacing and alignment. It also shows no Enter hint.
 */
@Composable private fun RowScope.SeeKhataButton() { Txt(tr("খাতা দেখুন","See the khata"),color=Color.White,fontSize=13.sp,fontWeight=FontWeight.Bold); RxIcon("arrowR",15.dp,Color.White,2.2f) }

@Composable private fun RowScope.GoToSellingWithCreditButton() = Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) { Txt(tr("বিক্রিতে যান — ক্রেডিট কার্টে আছে","Go to selling — the credit is in the cart"),color=Color.White,fontSize=15.sp,fontWeight=FontWeight.Bold); KHint("Enter",true) }

@Composable private fun RowScope.PrintButton() = Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) { Txt(tr("প্রিন্ট","Print"),color=Color.White,fontSize=15.sp,fontWeight=FontWeight.Bold); KHint("Enter",true) }
