package com.tn.rxindexpharmapos.ui.pos.overlays

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexpharmapos.domain.tr
import com.tn.rxindexpharmapos.ui.components.Btn
import com.tn.rxindexpharmapos.ui.components.BtnKind
import com.tn.rxindexpharmapos.ui.components.BtnSize
import com.tn.rxindexpharmapos.ui.components.FieldLabel
import com.tn.rxindexpharmapos.ui.components.PInput
import com.tn.rxindexpharmapos.ui.components.Txt
import com.tn.rxindexpharmapos.ui.pos.PosViewModel
import com.tn.rxindexpharmapos.ui.theme.Rx

@Composable
private fun StepShop(vm: PosViewModel, onDone: () -> Unit) {
    val state by vm.state.collectAsState()
    // An earlier signup attempt seeds the form.
    val seed = state.signupDraft
    // These fields are seeded once, on first composition, because remember has no keys. A
    // signupDraft that arrives later does not refill them.
    var name by remember { mutableStateOf(seed?.shopName ?: "") }
    // The owner name comes from the current shop, not from the draft. A missing draft leaves every
    // other field empty.
    var owner by remember { mutableStateOf(state.shop.owner) }
    var license by remember { mutableStateOf(seed?.license ?: "") }
    var address by remember { mutableStateOf(seed?.address ?: "") }
    // Who referred the shop — both get a free month.
    var referrer by remember { mutableStateOf(seed?.referrer ?: "") }
    val full = Modifier.fillMaxWidth()

    // The referrer is sent even when its field is hidden, so a seeded value still goes out.
    fun create() {
        // Name and owner are the only required fields. If either is blank, nothing happens and no
        // message is shown. This matches the button's enabled rule, except that authBusy is
        // checked only by the button.
        if (name.isBlank() || owner.isBlank()) return
        // All values are trimmed before sending, so "  Ma Hall " becomes "Ma Hall". Optional
        // fields may be sent as "". onDone runs only if the view model invokes the callback.
        vm.startSignup(
            shopName = name.trim(), owner = owner.trim(),
            license = license.trim(), address = address.trim(),
            referrer = referrer.trim()
        ) { onDone() }
    }

    Column(verticalArrangement = Arrangement.spacedBy(13.dp)) {
        Column {
            Txt(tr("আপনার দোকানের তথ্য", "Your shop's details"),
                size = 21.sp, weight = FontWeight.Bold)
            Txt(tr("রসিদে ছাপা হবে। এই তথ্য আপনার নিজের ডাটাবেসে থাকে — ব্যাকআপ হয়, ওষুধ ডাটাবেস থেকে আলাদা।",
                "Printed on the receipt. These details stay in your own database " +
                        "— backed up, separate from the medicine database."),
                size = 12.5.sp, color = Rx.ink2, lineHeight = 19.sp,
                modifier = Modifier.padding(top = 3.dp))
        }

        Column {
            FieldLabel(tr("দোকানের নাম *", "Shop name *"))
            Box(modifier = Modifier.padding(top = 6.dp)) {
                PInput(name, onValueChange = { name = it }, full, full,
                    placeholder = tr("যেমন: মা মেডিকেল হল", "For example: Ma Medical Hall"))
            }
        }

        Row(modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            Column(modifier = Modifier.weight(1f)) {
                FieldLabel(tr("মালিকের নাম *", "Owner's name *"))
                Box(modifier = Modifier.padding(top = 6.dp)) {
                    PInput(owner, onValueChange = { owner = it }, full, full,
                        placeholder = tr("আপনার নাম", "Your name"))
                }
            }
            Column(modifier = Modifier.weight(1f)) {
                FieldLabel(tr("DGDA ড্রাগ লাইসেন্স নং", "DGDA drug licence no."))
                Box(modifier = Modifier.padding(top = 6.dp)) {
                    PInput(license, onValueChange = { license = it }, full, full,
                        placeholder = "DA-XXXXX")
                }
            }
        }

        Column {
            FieldLabel(tr("ঠিকানা", "Address"))
            Box(modifier = Modifier.padding(top = 6.dp)) {
                PInput(address, onValueChange = { address = it }, full, full,
                    placeholder = tr("এলাকা, শহর", "Area, town"))
            }
        }

        // Referral field only while the signup is still pending.
        if (vm.signupPending) Column {
            FieldLabel(tr(
                "কে আপনাকে ফার্মাবন্ধুর কথা বলেছে? তার মোবাইল নম্বর (ঐচ্ছিক)",
                "Who told you about PharmaBondhu? Their mobile number (optional)"
            ))
            Box(modifier = Modifier.padding(top = 6.dp)) {
                PInput(referrer, onValueChange = { referrer = it }, full, full,
                    placeholder = "01XXX-XXXXXX")
            }
            Txt(tr(
                "যে ফার্মেসি ফার্মাবন্ধু ব্যবহার করে তার নম্বর দিলে, আপনার প্রথম পেমেন্টে দুজনেই ১ মাস ফ্রি পাবেন।",
                "Give the number of a pharmacy that uses PharmaBondhu, and on your " +
                        "first payment you both get a month free."
            ), size = 11.5.sp, color = Rx.ink3, lineHeight = 17.sp,
                modifier = Modifier.padding(top = 5.dp))
        }

        // The button is disabled while authBusy is set, which blocks a second signup from a repeat
        // tap. The label then shows progress.
        Btn(kind = BtnKind.PRIMARY, size = BtnSize.LG, enabled = name.isNotBlank()
                && owner.isNotBlank() && !state.authBusy, full = true,
            onClick = { create() }, modifier = Modifier.padding(top = 4.dp),
            label = if (state.authBusy) tr("অ্যাকাউন্ট খোলা হচ্ছে…", "Opening the account…")
            else tr("পরের ধাপ", "Next step"))
    }
}
