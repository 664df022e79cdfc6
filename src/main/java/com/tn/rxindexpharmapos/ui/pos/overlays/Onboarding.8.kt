package com.tn.rxindexpharmapos.ui.pos.overlays

import androidx.compose.runtime.MutableState
import com.tn.rxindexpharmapos.domain.asciiDigits
import com.tn.rxindexpharmapos.ui.pos.PosViewModel
import java.util.Locale

private fun onNameChanged(name: MutableState<String>, text: String) {
    name.value = text
}

private fun onOwnerChanged(owner: MutableState<String>, text: String) {
    owner.value = text
}

// License numbers are stored upper-cased.
private fun onLicenseChanged(license: MutableState<String>, text: String) {
    // Locale.ROOT makes casing independent of the device locale, so an "i" never maps to a Turkish
    // dotted capital.
    license.value = text.uppercase(Locale.ROOT)
}

private fun onAddressChanged(address: MutableState<String>, text: String) {
    address.value = text
}

// Referral codes keep only digits and dashes, capped at 14 characters.
private fun onReferrerChanged(referrer: MutableState<String>, text: String) {
    // Filtering runs before take, so the 14-character cap counts only kept digits and dashes, not
    // raw input length.
    referrer.value = asciiDigits(text).filter { c -> c.isDigit() || c == '-' }.take(14)
}

private fun submitShop(
    vm: PosViewModel,
    onDone: () -> Unit,
    name: MutableState<String>,
    owner: MutableState<String>,
    address: MutableState<String>,
    license: MutableState<String>,
    referrer: MutableState<String>
) {
    vm.submitShopSignup(
        name.value,
        owner.value,
        address.value,
        license.value,
        referrer.value,
        onDone
    )
}

// Coach marks step through indices 0..2; advancing past the last one dismisses them.
private fun advanceCoach(vm: PosViewModel, i: MutableState<Int>) {
    // At index 2 the coach is dismissed instead, so this never pushes the index past 2.
    if (i.value < 2) {
        i.value = i.value + 1
    } else {
        vm.dismissCoach()
    }
}
