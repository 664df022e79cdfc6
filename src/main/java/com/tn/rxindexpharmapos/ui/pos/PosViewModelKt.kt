package com.tn.rxindexpharmapos.ui.pos

import com.tn.rxindexpharmapos.core.network.AppError
import com.tn.rxindexpharmapos.domain.UserError
import com.tn.rxindexpharmapos.domain.tr
import kotlin.time.DurationUnit
import kotlin.time.toDuration

private val SUB_READ_EVERY = 2.toDuration(DurationUnit.MINUTES)

private const val PLAN_TICK_MS = 60_000L

const val RECEIPT_NOTE_MAX = 120

private const val CART_KEEP_MS = 300L

private const val OTP_RESEND_SECONDS = 60

/** ত্রুটিকে ব্যবহারকারীর বার্তায় রূপ দেয়; otp হলে কোড-সংক্রান্ত বার্তা দেখায় */
fun AppError.userMessage(otp: Boolean = false): String = when (this) {
    AppError.Network -> tr(
        "সার্ভারে পৌঁছানো যাচ্ছে না — ইন্টারনেট দেখে আবার চেষ্টা করুন",
        "The server cannot be reached — check the internet and try again")
    is AppError.Unauthorized -> tr(
        "সেশনের মেয়াদ শেষ — আবার সাইন ইন করুন",
        "The session has ended — sign in again")
    is AppError.Validation -> if (otp)
        // otp only changes the Validation and 429 texts; every other error reads the same.
        tr("কোডটি সঠিক নয় বা মেয়াদ শেষ — আবার দিন, না হলে নতুন কোড পাঠান",
            "The code is wrong or has expired — enter it again, or send a new code")
    else
        tr("তথ্য ঠিক আছে কিনা দেখে আবার চেষ্টা করুন",
            "Check the details and try again")
    is AppError.Server -> when (code) {
        // With otp, 429 means repeated wrong codes, so the user is told to request a new code.
        429 -> if (otp) tr("অনেকবার ভুল কোড — নতুন কোড পাঠান",
            "Too many wrong codes — send a new code")
        else tr("অনেকবার চেষ্টা হয়েছে — কিছুক্ষণ পরে আবার চেষ্টা করুন",
            "Too many tries — try again after a while")
        403 -> tr("এই দোকানের অ্যাকাউন্ট বন্ধ — আবার চালু করতে সাপোর্টে যোগাযোগ করুন",
            "This shop's account is closed — contact support to reopen it")
        404 -> tr("পাওয়া যায়নি", "Not found")
        409 -> tr("এই তথ্য আগেই অন্য অ্যাকাউন্টে আছে",
            "These details already belong to another account")
        in 500..599 -> tr("সার্ভারে সমস্যা হচ্ছে — একটু পরে আবার চেষ্টা করুন",
            "The server has a problem — try again a little later")
        else -> tr("অনুরোধটি সম্পন্ন হয়নি — আবার চেষ্টা করুন",
            "The request did not go through — try again")
    }
    is AppError.Unknown -> tr("কিছু একটা ভুল হয়েছে — আবার চেষ্টা করুন",
        "Something went wrong — try again")
}

/** UserError, IllegalArgumentException বা বাংলা লেখা থাকা বাণীর বেলায় আসল কারণটি দেখায়,
 *  নইলে "অজানা সমস্যা" */
fun Throwable.bnReason(): String {
    val msg = message?.takeIf { m ->
        this is UserError
            || javaClass == IllegalArgumentException::class.java
            || m.any { it.code in 0x0980..0x09FF }
    }
    // A null message, or one that fails every check above, gives the generic text.
    return msg ?: tr("অজানা সমস্যা", "Unknown problem")
}
