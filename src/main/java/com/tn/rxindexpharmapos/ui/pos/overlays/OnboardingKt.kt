package com.tn.rxindexpharmapos.ui.pos.overlays

import androidx.compose.ui.Alignment
import com.tn.rxindexpharmapos.domain.tr

// Coach-mark entries for the point-of-sale onboarding: each entry has a title,
// a description, an alignment and a padding spec.
private val COACH: List<Coach>
    get() = listOf(
        Coach(tr("এখানে খুঁজুন", "Search here"), tr("ওষুধের নাম লিখুন — Enter চাপলেই কার্টে। স্ক্যানার থাকলে শুধু স্ক্যান করুন।",
            "Type the medicine's name — Enter puts it in the cart. With a scanner, just scan."), Alignment.TopStart, PaddingSpec(top = 110, start = 90)),
        Coach(tr("কার্ট এখানে", "The cart is here"), tr("পরিমাণ, পাতা/পিস, দাম — সব এখানে বদলানো যায়।", "Quantity, strip/piece, price — all can be changed here."), Alignment.TopEnd, PaddingSpec(top = 120, end = 360)),
        Coach(tr("তিন রকম পেমেন্ট", "Three ways to pay"), tr("ক্যাশ Ctrl+F5 · বিকাশ/নগদ Ctrl+F6 · বাকিতে Ctrl+F9 — বাকি নিজেই খাতায় উঠে যায়।","Cash Ctrl+F5 · bKash/Nagad Ctrl+F6 · on due Ctrl+F9 — a due goes into the khata by itself."), Alignment.BottomEnd, PaddingSpec(bottom = 150, end = 360))
    )
