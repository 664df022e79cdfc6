/*
 * Drives the POS screen from one MutableStateFlow of PosUiState, which every action rewrites with
 * update and copy while the UI reads the read-only state. Actions that touch the database or the
 * server run as coroutines in viewModelScope, mostly through work, which turns a failure into a
 * warning toast. After a write, an action usually calls reloadAll, which rereads every list under
 * a mutex. The init block boots from stored meta settings, then follows the session, sync results
 * and a plan tick that fires once a minute. Sign-in, onboarding, selling, printing, returns,
 * write-offs and stock fixes each move the state between overlays, and the carts are saved to meta
 * shortly after each change so that they survive a restart.
 */
package com.tn.rxindexpharmapos.ui.pos

import androidx.compose.runtime.Composable
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tn.rxindexpharmapos.core.network.ApiResult
import com.tn.rxindexpharmapos.core.network.AppError
import com.tn.rxindexpharmapos.core.network.AuthTokenStore
import com.tn.rxindexpharmapos.core.print.installedPrinters
import com.tn.rxindexpharmapos.core.print.printerIssue
import com.tn.rxindexpharmapos.core.util.Ulid
import com.tn.rxindexpharmapos.data.dto.OtpPurpose
import com.tn.rxindexpharmapos.data.local.MetaEntity
import com.tn.rxindexpharmapos.data.local.RxPosDatabase
import com.tn.rxindexpharmapos.data.repository.AuthRepository
import com.tn.rxindexpharmapos.data.repository.BillingRepository
import com.tn.rxindexpharmapos.data.repository.CatalogRepository
import com.tn.rxindexpharmapos.data.repository.CustomerRepository
import com.tn.rxindexpharmapos.data.repository.ReturnDraft
import com.tn.rxindexpharmapos.data.repository.ReturnsRepository
import com.tn.rxindexpharmapos.data.repository.SaleLine
import com.tn.rxindexpharmapos.data.repository.SalesRepository
import com.tn.rxindexpharmapos.data.repository.ShopRepository
import com.tn.rxindexpharmapos.data.repository.TeamRequestRepository
import com.tn.rxindexpharmapos.data.sync.DrugDbSync
import com.tn.rxindexpharmapos.data.sync.SyncEngine
import com.tn.rxindexpharmapos.domain.AppLang
import com.tn.rxindexpharmapos.domain.CART_COUNT
import com.tn.rxindexpharmapos.domain.DEFAULT_STRIP_PC
import com.tn.rxindexpharmapos.domain.Lang
import com.tn.rxindexpharmapos.domain.PcLimitNotice
import com.tn.rxindexpharmapos.domain.PlanClock
import com.tn.rxindexpharmapos.domain.UserError
import com.tn.rxindexpharmapos.domain.aboveMrp
import com.tn.rxindexpharmapos.domain.aboveMrpLine
import com.tn.rxindexpharmapos.domain.boxPc
import com.tn.rxindexpharmapos.domain.bn
import com.tn.rxindexpharmapos.domain.defaultUnit
import com.tn.rxindexpharmapos.domain.expiredSaleLine
import com.tn.rxindexpharmapos.domain.isExpired
import com.tn.rxindexpharmapos.domain.fefoDraw
import com.tn.rxindexpharmapos.domain.keepCarts
import com.tn.rxindexpharmapos.domain.keptCarts
import com.tn.rxindexpharmapos.domain.lockedLine
import com.tn.rxindexpharmapos.domain.matchesSearch
import com.tn.rxindexpharmapos.domain.nextUnit
import com.tn.rxindexpharmapos.domain.pcLimitToast
import com.tn.rxindexpharmapos.domain.pcLimitUpgrades
import com.tn.rxindexpharmapos.domain.piecesIn
import com.tn.rxindexpharmapos.domain.planView
import com.tn.rxindexpharmapos.domain.referralRefusal
import com.tn.rxindexpharmapos.domain.referredByLine
import com.tn.rxindexpharmapos.domain.repriceForUnit
import com.tn.rxindexpharmapos.domain.searchWords
import com.tn.rxindexpharmapos.domain.tr
import com.tn.rxindexpharmapos.domain.model.Customer
import com.tn.rxindexpharmapos.domain.model.Discount
import com.tn.rxindexpharmapos.domain.model.Med
import com.tn.rxindexpharmapos.domain.model.PayMethod
import com.tn.rxindexpharmapos.domain.model.PosSecurity
import com.tn.rxindexpharmapos.domain.model.PosUnit
import com.tn.rxindexpharmapos.domain.model.RefundMethod
import com.tn.rxindexpharmapos.domain.model.RetCond
import com.tn.rxindexpharmapos.domain.model.RetCredit
import com.tn.rxindexpharmapos.domain.model.RetLine
import com.tn.rxindexpharmapos.domain.model.Sale
import com.tn.rxindexpharmapos.domain.model.SaleItem
import com.tn.rxindexpharmapos.domain.model.SaleRecLine
import com.tn.rxindexpharmapos.domain.model.SaleRecord
import com.tn.rxindexpharmapos.domain.model.Shop
import com.tn.rxindexpharmapos.domain.model.CartLine
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * PLAN_TICK_MS is one minute, so the loop in init refreshes the subscription on every second tick
 * while the user is signed in.
 */
private val SUB_READ_EVERY = 2.toDuration(DurationUnit.MINUTES)

private const val PLAN_TICK_MS = 60_000L

const val RECEIPT_NOTE_MAX = 120

/**
 * Debounce delay for keepCartsSoon: a burst of cart edits within 300 ms writes the carts to meta
 * only once, after the last edit.
 */
private const val CART_KEEP_MS = 300L

/**
 * Starting value of the resend countdown in sendOtp, which falls by one each second until it
 * reaches 0.
 */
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
        // Codes 403, 404 and 409 get fixed texts and any code from 500 to 599 gets the server
        // text; every other code, such as 400, gets the generic text.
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
    // The message is shown as it is only for a UserError, for an exact IllegalArgumentException (a
    // subclass fails the javaClass test), or for text that contains a character from the Bengali
    // Unicode block U+0980–U+09FF.
    val msg = message?.takeIf { m ->
        this is UserError
            || javaClass == IllegalArgumentException::class.java
            || m.any { it.code in 0x0980..0x09FF }
    }
    // A null message, or one that fails every check above, gives the generic text.
    return msg ?: tr("অজানা সমস্যা", "Unknown problem")
}

/** A 429 answer in words, with the wait the server asked for when it gave one. */
fun rateLimitLine(e: AppError.Server): String = e.retryAfter?.let { s ->
    val min = (s + 59) / 60
    // (s + 59) / 60 rounds the wait up to whole minutes: 61 seconds gives 2, 60 gives 1 and 1
    // gives 1. With no retryAfter, the plain non-OTP text is used instead.
    tr("অনেকবার চেষ্টা হয়েছে — ${bn(min)} মিনিট পরে আবার চেষ্টা করুন", "Too many tries — try again in $min minute${if (min == 1) "" else "s"}")
} ?: e.userMessage()

/**
 * The POS screen's state holder: every job of the program runs from here through the
 * repositories, the medicine-database sync, the sync engine and the print code.
 */
class PosViewModel(
    internal val catalog: CatalogRepository,
    private val customerRepo: CustomerRepository,
    private val shopRepo: ShopRepository,
    private val sales: SalesRepository,
    private val returns: ReturnsRepository,
    internal val auth: AuthRepository,
    private val tokens: AuthTokenStore,
    private val drugSync: DrugDbSync,
    internal val sync: SyncEngine,
    internal val db: RxPosDatabase,
    private val billing: BillingRepository,
    private val team: TeamRequestRepository,
) : ViewModel() {
    // The single source of the screen's state. update retries its lambda when another coroutine
    // changes the value in between, so concurrent changes never overwrite each other's fields with
    // an outdated copy.
    internal val _state = MutableStateFlow(PosUiState())
    val state: StateFlow<PosUiState> = _state

    /** Progress of the medicine-database download, for onboarding and settings. */
    val drugSyncProgress: StateFlow<DrugDbSync.Progress> = drugSync.progress

    /** Phone and code from the sign-up gate, kept until the shop form is sent. */
    internal var pendingSignupPhone: String? = null
    internal var pendingSignupCode: String? = null
    // True only while both parts of a sign-up are held. The session watcher in init checks it, so
    // the locally set authed flag of a sign-up in progress is not treated as a lost session.
    val signupPending: Boolean get() = pendingSignupPhone != null && pendingSignupCode != null

    var view: PosView
        get() = _state.value.view
        // The setter goes through setView so that RETURNS still resets the returns screen. JvmName
        // is needed because the property setter would otherwise have the same JVM signature as the
        // setView function.
        @JvmName("assignView") set(v) = setView(v)

    // Started in boot with the last known server time and corrected by each subscription reply;
    // applyPlan judges the plan by its now().
    private val clock = PlanClock()
    // Numbers each toast, so two toasts with the same text stay separate entries and each timed
    // removal takes out only its own toast.
    private var toastSeq = 0L
    // Each of these jobs is kept so that the next call can cancel the earlier one; an outdated
    // search, return search, cart save or countdown then never keeps running.
    private var searchJob: Job? = null
    private var retSearchJob: Job? = null
    private var keepJob: Job? = null
    private var otpJob: Job? = null

    init {
        viewModelScope.launch { boot() }
        // A session the server ended (refresh refused, another computer over the limit) signs this one out.
        viewModelScope.launch {
            // drop(1) skips the value a StateFlow hands to every new collector, so only a later
            // change to signed-out counts. The authed and signupPending checks keep a screen that
            // is already signed out, or a sign-up in progress, from showing the session-lost
            // notice.
            tokens.isLoggedIn.drop(1).collect { inside -> if (!inside && _state.value.authed && !signupPending) sessionLost() }
        }
        // Each finished sync, marked by a non-null time, clears the offline flag and rereads every
        // list.
        viewModelScope.launch { sync.lastSyncAt.drop(1).collect { if (it != null) { _state.update { s -> s.copy(lastSyncAt = it, offline = false) }; reloadAll() } } }
        viewModelScope.launch {
            // offline is true only while the last error equals the network error's message; any
            // other error, or none, clears it. The pending outbox rows are recounted each time.
            sync.lastError.collect { e -> _state.update { it.copy(offline = e == AppError.Network.message) }; countPending() }
        }
        viewModelScope.launch {
            // sinceRead counts the elapsed ticks and resets only when a refresh actually runs.
            // Time spent signed out therefore carries over, and the refresh comes at the first
            // tick after sign-in once two minutes have passed.
            var sinceRead = 0L
            while (isActive) {
                delay(PLAN_TICK_MS)
                applyPlan()
                sinceRead += PLAN_TICK_MS
                if (sinceRead >= SUB_READ_EVERY.inWholeMilliseconds && _state.value.authed) { sinceRead = 0; refreshSubscription() }
            }
        }
    }

    // The order matters. The language is set first so that later texts use it, and the clock
    // starts before applyPlan reads it. reloadAll fills meds before the saved carts are checked
    // against them, and booting turns false only at the end.
    private suspend fun boot() {
        val meta = db.metaDao()
        AppLang.current = Lang.of(meta.get("lang"))
        val kept = billing.lastKnown()
        clock.start(kept?.serverTime)
        val authed = tokens.isLoggedIn.value
        _state.update {
            // Unset meta keys fall back to defaults: paper "80", both drawer flags on unless
            // stored as "0", and the coach shown only for an onboarded shop that has no coach_done
            // key.
            it.copy(
                lang = AppLang.current.id, paper = meta.get("paper") ?: "80", drawerAuto = meta.get("drawer_auto") != "0",
                drawerConnected = meta.get("drawer") != "0", receiptNote = meta.get("receipt_note").orEmpty(),
                printerName = meta.get("printer"), subscription = kept, onboarded = meta.get("onboarded") == "1",
                coach = meta.get("onboarded") == "1" && meta.get("coach_done") == null,
            )
        }
        applyPlan()
        refreshPrinters()
        reloadAll()
        // Restores the saved carts. The first lambda tells whether a medicine id is among the
        // freshly loaded meds, and the second makes new ids. A null result leaves the carts as
        // they are.
        keptCarts(meta.get("carts"), { id -> _state.value.meds.any { it.id == id } }, { Ulid.new() })
            ?.let { (on, carts) -> _state.update { it.withCarts(on, carts) } }
        // afterSignIn finishes before booting is cleared, so a signed-in start already has its
        // sync, plan and lists in place.
        if (authed) afterSignIn()
        _state.update { it.copy(booting = false, authed = authed) }
    }

    /** Everything a signed-in computer starts: sync, the plan, the lists; onboarding when the medicine list is missing. */
    private suspend fun afterSignIn() {
        // Clears any notice left by a lost session, together with the phone and code of the
        // sign-in form.
        _state.update { it.copy(authed = true, sessionNote = null, pcLimitNotice = null, authPhone = "", devCode = null) }
        sync.start(viewModelScope)
        refreshSubscription()
        refreshPlans()
        reloadAll()
        // Without the medicine list, onboarding opens again; a shop that already has a name starts
        // at step 1 instead of step 0.
        if (!drugSync.isInitialSyncDone()) {
            _state.update { it.copy(onboarded = false, obStartStep = if (it.shop.name.isBlank()) 0 else 1) }
        }
    }

    private fun sessionLost() {
        sync.stop()
        // The reason PC_LIMIT alone leads to a notice with upgrade choices and the account phone;
        // any other reason shows the plain session text. The plan id is the part of the plan
        // before ':'.
        val pcLimit = tokens.lostReason == "PC_LIMIT"
        val limit = tokens.lostPcLimit
        _state.update {
            it.copy(
                authed = false, authMode = AuthMode.SIGNIN, authPhone = "", devCode = null, overlay = null,
                sessionNote = if (pcLimit) null else tr("সেশনের মেয়াদ শেষ — আবার সাইন ইন করুন", "The session has ended — sign in again"),
                pcLimitNotice = if (!pcLimit) null else PcLimitNotice(
                    limit, pcLimitUpgrades(it.plans, limit, it.subscription?.plan?.substringBefore(':')),
                    it.subscription?.accountPhone ?: it.shop.phone,
                ),
            )
        }
        if (pcLimit) toast(pcLimitToast(limit), warn = true, long = true)
    }

    // ── Toasts ──────────────────────────────────────────────────────────────

    fun toast(msg: String, warn: Boolean = false, long: Boolean = false) {
        val t = Toast(++toastSeq, msg, warn)
        // At most three toasts are shown at once; a fourth drops the oldest.
        _state.update { it.copy(toasts = (it.toasts + t).takeLast(3)) }
        viewModelScope.launch {
            // Long toasts stay for six seconds and others for three; after that only this toast is
            // removed.
            delay(if (long) 6_000 else 3_000)
            _state.update { it.copy(toasts = it.toasts - t) }
        }
    }

    /** Runs [block]; a failure becomes a warning toast with its reason, a cancelled run none. */
    private fun work(block: suspend () -> Unit) = viewModelScope.launch {
        // CancellationException is rethrown, so a cancelled job, such as a return search replaced
        // by a newer one, ends quietly instead of showing a toast.
        try { block() } catch (e: CancellationException) { throw e } catch (e: Exception) { toast(e.bnReason(), warn = true, long = true) }
    }

    // ── Loading ─────────────────────────────────────────────────────────────

    /** Reloads run one after another, so a late one never writes older rows over a newer one. */
    private val reloading = Mutex()

    // withLock makes callers queue: a reload started while another one runs waits for it, then
    // reads everything again.
    internal suspend fun reloadAll() = reloading.withLock {
        val meds = catalog.meds()
        val today = sales.todaySeed()
        val week = sales.week()
        val (retCount, retAmt) = returns.todayReturns()
        _state.update {
            // emptyStock is true when no medicine has stock above 0, which includes an empty list;
            // the other lists are read inside the same lock.
            it.copy(
                meds = meds, emptyStock = meds.none { m -> m.stock > 0 }, customers = customerRepo.customers(),
                shop = shopRepo.shop(), today = today, week = week, month = sales.monthSoFar(),
                yesterdaySoFar = sales.yesterdayUntilNow(), top10 = sales.top10(), suppliers = shopRepo.suppliers(),
                dbInfo = shopRepo.dbInfo(), writeoffs = returns.writeoffs(), security = returns.security(),
                returnableInvoices = returns.returnableInvoices(), retTodayCount = retCount, retTodayAmt = retAmt,
                retNextNo = returns.nextRetNo(), pendingSync = db.outboxDao().pending(),
            )
        }
    }

    // Rereads only the outbox count, which is lighter than a full reload after a change in the
    // sync error.
    private suspend fun countPending() = _state.update { it.copy(pendingSync = db.outboxDao().pending()) }

    // ── Views ───────────────────────────────────────────────────────────────

    fun setView(v: PosView) {
        // RETURNS always goes through enterReturns, so the returns state is reset and its sales
        // list is reloaded.
        if (v == PosView.RETURNS) return enterReturns()
        _state.update { it.copy(view = v) }
        // Opening the settings checks the installed printers again.
        if (v == PosView.SETTINGS) refreshPrinters()
    }

    // ── Plan ────────────────────────────────────────────────────────────────

    private suspend fun applyPlan() {
        val s = _state.value
        val plan = planView(s.subscription, clock.now())
        val key = plan?.noticeKey
        val seen = db.metaDao().get("plan_notice")
        // planNoticeDue is true only when the plan has a notice key that differs from the key
        // stored by showPlanNotice, so each notice opens only once.
        _state.update { it.copy(plan = plan, locked = plan?.locked == true, planNoticeDue = key != null && key != seen) }
    }

    internal fun refreshSubscription() = viewModelScope.launch {
        when (val r = billing.currentSubscription()) {
            is ApiResult.Success -> {
                // The server's time corrects the plan clock. A reply that arrives while the screen
                // is marked offline also kicks the sync engine, since the server can be reached
                // again.
                r.data.serverTime?.let { clock.server(it) }
                if (_state.value.offline) sync.kick()
                _state.update { it.copy(subscription = r.data, offline = false) }
                drugSync.syncStrips(r.data.stripsVersion)
            }
            is ApiResult.Failure -> if (r.error == AppError.Network) _state.update { it.copy(offline = true) }
        }
        // Runs after either outcome, so the plan is judged again even when the server could not be
        // reached.
        applyPlan()
    }

    // A failed request for the plans leaves the old list in place.
    fun refreshPlans() = viewModelScope.launch {
        (billing.plans() as? ApiResult.Success)?.let { r -> _state.update { it.copy(plans = r.data) } }
    }

    fun openSubscribe() = _state.update { it.copy(subOverlay = true) }

    fun closeSubscribe() = _state.update { it.copy(subOverlay = false) }

    /** Shows the plan sheet once for the plan's current notice. */
    fun showPlanNotice() = work {
        _state.value.plan?.noticeKey?.let { db.metaDao().put(MetaEntity("plan_notice", it)) }
        _state.update { it.copy(subOverlay = true, planNoticeDue = false) }
    }

    // Returns true while the plan is locked, after telling the user why; callers stop when it is
    // true. The returns flag selects the wording for returns.
    private fun lockedRefusal(returns: Boolean = false): Boolean {
        val s = _state.value
        if (s.locked) toast(lockedLine(s.plan, returns), warn = true, long = true)
        return s.locked
    }

    internal fun loadReferral(show: Boolean) = viewModelScope.launch {
        (billing.referral() as? ApiResult.Success)?.data?.let { r ->
            _state.update { it.copy(referral = r) }
            // Only a named referrer gives a toast; a failed request changes nothing.
            if (show) referredByLine(r)?.let { toast(it, long = true) }
        }
    }

    // referralBusy stays set while the call runs and is cleared after success and failure alike.
    fun nameReferrer(phone: String) = viewModelScope.launch {
        _state.update { it.copy(referralBusy = true) }
        when (val r = billing.nameReferrer(phone)) {
            is ApiResult.Success -> { _state.update { it.copy(referral = r.data) }; toast(tr("রেফার করা দোকান যোগ হলো ✓", "Referrer added ✓")) }
            is ApiResult.Failure -> toast(referralRefusal(r.error) ?: r.error.userMessage(), warn = true, long = true)
        }
        _state.update { it.copy(referralBusy = false) }
    }

    // ── Sign-up, sign-in, sign-out ──────────────────────────────────────────

    fun setAuthMode(mode: AuthMode) = _state.update { it.copy(authMode = mode, authPhone = "", devCode = null) }

    /** Back to the phone number from the code step. */
    fun changeAuthPhone() = _state.update { it.copy(authPhone = "", devCode = null, otpResendIn = 0) }

    /** Sends the one-time code. */
    fun sendOtp(phone: String) = viewModelScope.launch {
        val s = _state.value
        // A second press while a request is still out is ignored.
        if (s.authBusy) return@launch
        _state.update { it.copy(authBusy = true) }
        val purpose = if (s.authMode == AuthMode.SIGNUP) OtpPurpose.SIGNUP else OtpPurpose.LOGIN
        when (val r = auth.requestOtp(phone, purpose)) {
            is ApiResult.Success -> {
                _state.update {
                    // The trimmed number is kept, and verifyOtp later sends that value; r.data
                    // becomes devCode.
                    it.copy(authPhone = phone.trim(), devCode = r.data, otpResendIn = OTP_RESEND_SECONDS)
                }
                // Cancels an earlier countdown so that a resend does not leave two loops running,
                // which would count down twice as fast.
                otpJob?.cancel()
                otpJob = viewModelScope.launch {
                    while (_state.value.otpResendIn > 0) { delay(1_000); _state.update { it.copy(otpResendIn = it.otpResendIn - 1) } }
                }
            }
            is ApiResult.Failure -> toast(r.error.let { e -> if (e is AppError.Server && e.code == 429) rateLimitLine(e) else e.userMessage(true) }, warn = true, long = true)
        }
        _state.update { it.copy(authBusy = false) }
    }

    /** Sign-in checks the code now; sign-up keeps it and opens the shop form, which sends both. */
    fun verifyOtp(code: String) = viewModelScope.launch {
        val s = _state.value
        if (s.authBusy || s.authPhone.isBlank()) return@launch
        // Sign-up does not call the server here. The phone and code are held for the shop form,
        // and authed is set locally so that the form opens; onboarding starts at step 0.
        if (s.authMode == AuthMode.SIGNUP) {
            pendingSignupPhone = s.authPhone
            pendingSignupCode = code.trim()
            _state.update { it.copy(authed = true, onboarded = false, obStartStep = 0, devCode = null) }
            return@launch
        }
        _state.update { it.copy(authBusy = true) }
        when (val r = auth.login(s.authPhone, code)) {
            is ApiResult.Success -> afterSignIn()
            is ApiResult.Failure -> toast(
                r.error.let { e ->
                    when {
                        // A 404 means no shop uses this number, and OTHER_SHOP_UNSENT shows the
                        // server's own message unchanged.
                        e is AppError.Server && e.code == 404 -> tr("এই নম্বরে কোনো দোকান নেই — নতুন অ্যাকাউন্ট খুলুন", "No shop uses this number — open a new account")
                        e is AppError.Server && e.reason == "OTHER_SHOP_UNSENT" -> e.message
                        e is AppError.Server && e.code == 429 -> rateLimitLine(e)
                        else -> e.userMessage(true)
                    }
                }, warn = true, long = true)
        }
        _state.update { it.copy(authBusy = false) }
    }

    // The argument order changes here: license and address swap places when passed on, to match
    // the (name, owner, address, license) order of submitShopSignup.
    fun startSignup(shopName: String, owner: String, license: String, address: String, referrer: String, onDone: () -> Unit) =
        submitShopSignup(shopName, owner, address, license, referrer, onDone)

    fun submitShopSignup(name: String, owner: String, address: String, license: String, referrer: String, onDone: () -> Unit) {
        // Passes the held sign-up phone and code, either of which may be null, together with the
        // form to the suspending overload.
        viewModelScope.launch { submitShopSignup(pendingSignupPhone, pendingSignupCode, name, owner, address, license, onDone, referrer) }
    }

    internal suspend fun saveShop(name: String, owner: String, address: String, license: String) {
        // Only the four text fields are taken, each trimmed; every other field of the shop comes
        // from the current state.
        val shop = _state.value.shop.copy(name = name.trim(), owner = owner.trim(), address = address.trim(), license = license.trim())
        shopRepo.saveShop(shop)
        _state.update { it.copy(shop = shop) }
    }

    fun saveShopDetails(shop: Shop) = work {
        saveShop(shop.name, shop.owner, shop.address, shop.license)
        // saveShop copies only the name, owner, address and license, so a changed phone needs a
        // second save of the whole given shop.
        if (shop.phone != _state.value.shop.phone) { shopRepo.saveShop(shop); _state.update { it.copy(shop = shop) } }
        toast(tr("দোকানের তথ্য সংরক্ষণ হলো ✓", "Shop details saved ✓"))
    }

    fun closePcLimitNotice() = _state.update { it.copy(pcLimitNotice = null) }

    fun logout() = viewModelScope.launch {
        sync.stop()
        auth.logout()
        billing.forget()
        // The saved carts are deleted, so boot finds no carts to restore.
        db.metaDao().delete("carts")
        pendingSignupPhone = null
        pendingSignupCode = null
        _state.update {
            // The state is rebuilt from its defaults. Only the device settings (language, paper,
            // drawer flags, receipt note, printer and printer list), the onboarding flag and the
            // plan list carry over.
            PosUiState(
                booting = false, authMode = AuthMode.SIGNIN, lang = it.lang, paper = it.paper, drawerAuto = it.drawerAuto,
                drawerConnected = it.drawerConnected, receiptNote = it.receiptNote, printerName = it.printerName,
                printers = it.printers, printerIssue = it.printerIssue, onboarded = it.onboarded, plans = it.plans,
            )
        }
    }

    // ── Onboarding ──────────────────────────────────────────────────────────

    fun startInitialSync() = viewModelScope.launch {
        // On success the strips are synced only when a subscription is already known, and then the
        // lists are reread; a failure only shows a toast.
        when (val r = drugSync.initialSync()) {
            is ApiResult.Success -> { _state.value.subscription?.let { drugSync.syncStrips(it.stripsVersion) }; reloadAll() }
            is ApiResult.Failure -> toast(r.error.userMessage(), warn = true, long = true)
        }
    }

    /** Fetches the medicine list anew, from the settings. */
    fun redownloadDrugDb() = viewModelScope.launch {
        db.metaDao().delete("drugdb_version")
        // join waits for the new sync to finish before this job ends.
        startInitialSync().join()
    }

    fun finishOnboarding() = work {
        db.metaDao().put(MetaEntity("onboarded", "1"))
        // The coach tour is shown only if it was never dismissed.
        _state.update { it.copy(onboarded = true, coach = db.metaDao().get("coach_done") == null, view = PosView.SELL) }
    }

    fun dismissCoach() = work {
        db.metaDao().put(MetaEntity("coach_done", "1"))
        _state.update { it.copy(coach = false) }
    }

    // ── Selling ─────────────────────────────────────────────────────────────

    /** The medicine list's matches not yet stocked. */
    suspend fun catalogueHits(q: String): List<Med> {
        // A query with no search words returns nothing, without calling the catalog.
        if (searchWords(q).isEmpty()) return emptyList()
        val drugIds = _state.value.meds.mapNotNull { it.drugId }.toSet()
        // Entries whose drugId is already a stocked product are dropped, so each medicine appears
        // only once, as the stocked one.
        return catalog.searchDrugs(q).filter { it.drugId !in drugIds }
    }

    /** Stocked medicines and, after them, the medicine list's matches not yet stocked. */
    fun search(q: String) {
        searchJob?.cancel()
        // Each keystroke cancels the previous search. After 120 ms without input, the stocked
        // matches are listed first, followed by the catalogue hits.
        searchJob = viewModelScope.launch {
            delay(120)
            val mine = _state.value.meds.filter { it.matchesSearch(q) }
            _state.update { it.copy(searchResults = mine + catalogueHits(q)) }
        }
    }

    /** Adds [m] to the sale cart (or, in a return without receipt, to the return cart). */
    fun addToCart(m: Med) = work {
        val s = _state.value
        // An unstocked catalogue entry is first turned into a shop product, so the cart holds only
        // product ids.
        val med = if (m.stocked) m else stockedFrom(m)
        if (s.view == PosView.RETURNS && s.retNoReceipt) return@work addNoReceiptLine(med)
        // A medicine sold by the strip whose strip size is unknown opens the strip question;
        // answerStrip adds the line afterwards.
        if (defaultUnit(med.form) == PosUnit.STRIP && !med.stripKnown) {
            _state.update { it.copy(stripAsk = StripAsk(med, StripAsk.Then.Add)) }
            return@work
        }
        addLine(med, defaultUnit(med.form))
    }

    /** The shop's product for a medicine-list entry, made on first use. */
    private suspend fun stockedFrom(m: Med): Med {
        val id = catalog.ensureProductFromDrug(m.drugId ?: m.id).id
        reloadAll()
        // reloadAll must finish first so that medById can find the new product; if it still
        // cannot, the error becomes a toast through work.
        return _state.value.medById(id) ?: error("product $id")
    }

    private fun addLine(med: Med, unit: PosUnit) {
        _state.update { s ->
            val same = s.cart.firstOrNull { it.medId == med.id && it.unit == unit }
            // The same medicine in the same unit adds one to the existing line. A different unit
            // gets its own line, so one medicine can appear both as strips and as pieces.
            val cart = if (same != null) s.cart.map { if (it.key == same.key) it.copy(qty = it.qty + 1) else it }
            else s.cart + CartLine(Ulid.new(), med.id, 1, unit, unitPrice(med, unit))
            // The selection follows the line just touched. cart.last() is reached only when a line
            // was appended, so the cart is never empty there.
            s.copy(cart = cart, cartSel = same?.key ?: cart.last().key, searchResults = emptyList())
        }
        keepCartsSoon()
    }

    // Converts the stored per-piece price med.pc to the chosen unit. With no box size, a box
    // counts as ten strips, so 10-piece strips give a 100-piece box.
    private fun unitPrice(med: Med, unit: PosUnit) =
        repriceForUnit(med.pc, PosUnit.PC, unit, med.stripPc, med.boxPc ?: med.stripPc * 10)

    fun selectLine(key: String) = _state.update { it.copy(cartSel = key) }

    fun setLineQty(key: String, qty: Int) {
        // A quantity of 0 or less removes the line. The selection stays if its line remains;
        // otherwise it moves to the last line, or to null when the cart is empty.
        _state.update { s ->
            val cart = if (qty <= 0) s.cart.filterNot { it.key == key } else s.cart.map { if (it.key == key) it.copy(qty = qty) else it }
            s.copy(cart = cart, cartSel = if (cart.any { it.key == s.cartSel }) s.cartSel else cart.lastOrNull()?.key)
        }
        keepCartsSoon()
    }

    fun removeLine(key: String) = setLineQty(key, 0)

    fun setLinePrice(key: String, price: Double) {
        _state.update { s -> s.copy(cart = s.cart.map { if (it.key == key) it.copy(price = price) else it }) }
        keepCartsSoon()
    }

    fun setDiscount(d: Discount) {
        _state.update { it.copy(discount = d) }
        keepCartsSoon()
    }

    /** F2: the selected line's next unit; a strip of unknown size asks its size first. */
    fun cycleUnitSel() {
        val s = _state.value
        // With no selection the last line is used; an empty cart does nothing.
        val line = s.cart.firstOrNull { it.key == s.cartSel } ?: s.cart.lastOrNull() ?: return
        val med = s.medById(line.medId) ?: return
        val next = med.nextUnit(line.unit)
        if (next == PosUnit.STRIP && !med.stripKnown) {
            _state.update { it.copy(stripAsk = StripAsk(med, StripAsk.Then.LineUnit(line.key, next))) }
            return
        }
        setLineUnit(line.key, next, med)
    }

    private fun setLineUnit(key: String, unit: PosUnit, med: Med) {
        _state.update { s ->
            s.copy(cart = s.cart.map { if (it.key == key) it.copy(unit = unit, price = unitPrice(med, unit)) else it }, cartSel = key)
        }
        keepCartsSoon()
    }

    /** F3: the next of the three carts. */
    fun nextCart() {
        // Wraps around: with CART_COUNT at 3, cart 2 moves on to cart 0.
        _state.update { it.withCarts((it.cartNo + 1) % CART_COUNT, it.carts) }
        keepCartsSoon()
    }

    /** One of the three carts, picked by its tab. */
    fun switchCart(no: Int) {
        // A tab number out of range is clamped to a valid cart.
        _state.update { it.withCarts(no.coerceIn(0, CART_COUNT - 1), it.carts) }
        keepCartsSoon()
    }

    /** Ctrl+N: an empty cart on the selling screen; a return credit stays. */
    fun newSale() {
        _state.update { it.copy(view = PosView.SELL, cart = emptyList(), cartSel = null, discount = Discount(), overlay = null, searchResults = emptyList()) }
        keepCartsSoon()
    }

    private fun keepCartsSoon() {
        keepJob?.cancel()
        // Writes the current cart number and all carts together under the carts key, as they stand
        // when the delay ends.
        keepJob = viewModelScope.launch {
            delay(CART_KEEP_MS)
            val s = _state.value
            db.metaDao().put(MetaEntity("carts", keepCarts(s.cartNo, s.carts)))
        }
    }

    /** F5 / F6 / F9: the payment sheet, after the warnings about expired stock or prices above the MRP. */
    fun openPay(method: PayMethod) {
        val s = _state.value
        // The payment sheet opens only from the selling screen.
        if (s.view != PosView.SELL) return
        if (s.cart.isEmpty()) return toast(tr("কার্ট খালি — আগে ওষুধ যোগ করুন", "The cart is empty — add a medicine first"), warn = true)
        if (lockedRefusal()) return
        val expired = mutableListOf<String>()
        val above = mutableListOf<String>()
        s.cart.groupBy { it.medId }.forEach { (id, lines) ->
            val med = s.medById(id) ?: return@forEach
            val name = "${med.brand} ${med.strength}".trim()
            // Pieces are summed over all of the medicine's lines, so 2 strips of 10 plus 5 pieces
            // give 25. That sum goes to fefoDraw together with each batch's expiry and quantity.
            val draw = fefoDraw(med.batches.map { it.exp to it.qty }, lines.sumOf { it.qty * med.piecesIn(it.unit) })
            // Only the earliest expired batch is named in the warning, with the number of pieces
            // the draw took from expired stock.
            if (draw.expired) med.batches.filter { isExpired(it.exp) }.minByOrNull { it.exp }
                ?.let { expired += expiredSaleLine(name, it.exp, draw.expiredTaken) }
            // At most one above-MRP warning per medicine, for its first such line; the price is
            // turned back into a per-piece price for the text.
            lines.firstOrNull { aboveMrp(it.price, it.unit, med.mrp, med.stripPc, med.boxPc ?: med.stripPc * 10) }?.let {
                above += aboveMrpLine(name, it.price / med.piecesIn(it.unit), med.mrp!!)
            }
        }
        if (expired.isNotEmpty() || above.isNotEmpty()) {
            // Any warning shows the warning dialog first and keeps the method, so proceedPay can
            // open the right sheet.
            _state.update { it.copy(payWarn = PayWarn(method, expired, above), overlay = Overlay.PAY_WARN_DIALOG) }
        } else _state.update { it.copy(overlay = payOverlay(method)) }
    }

    /** Past the pay warning: on to the payment sheet. */
    fun proceedPay() = _state.update { s -> s.copy(overlay = s.payWarn?.let { payOverlay(it.method) }, payWarn = null) }

    private fun payOverlay(method: PayMethod) = when (method) {
        PayMethod.CASH -> Overlay.CASH_PAY
        PayMethod.MFS -> Overlay.MFS_PAY
        PayMethod.DUE -> Overlay.DUE_PAY
    }

    /** Records the sale paid by [method]; the success panel follows, and a cash sale opens the drawer when it is set to. */
    fun completeSale(method: PayMethod, extra: SaleExtra = SaleExtra()) = work {
        val s = _state.value
        if (s.cart.isEmpty() || lockedRefusal()) return@work
        val t = s.cartTotals
        when (method) {
            // The 0.005 margin absorbs floating-point error: 99.996 received against a total of
            // 100 passes.
            PayMethod.CASH -> if (extra.received + 0.005 < t.total) throw UserError(tr("পাওয়া টাকা মোটের চেয়ে কম", "The money received is less than the total"))
            PayMethod.DUE -> if (extra.customer == null) throw UserError(tr("বাকির জন্য কাস্টমার বাছুন", "Choose a customer for the due"))
            PayMethod.MFS -> Unit
        }
        // A cart line whose medicine has left the list stops the whole sale with a message, before
        // anything is recorded.
        val lines = s.cart.map { l ->
            val med = s.medById(l.medId) ?: throw UserError(tr("ওষুধটি আর স্টকে নেই", "The medicine is no longer in stock"))
            val name = "${med.brand} ${med.strength}".trim()
            // Each line becomes both the record line for the repository and the receipt item; both
            // carry pieces = qty × pieces per unit.
            SaleLine(med.id, name, l.qty, l.unit.id, l.price, l.qty * med.piecesIn(l.unit), med.buy) to
                SaleItem(name, l.qty, l.unit.label, l.price, l.qty * med.piecesIn(l.unit))
        }
        // The unpaid part in whole taka, never negative: a total of 250.40 with 100 paid in cash
        // gives 150, and paying more than the total gives 0.
        val dueAmt = if (method == PayMethod.DUE) (t.total - extra.cashPart).let { Math.round(it).toInt() }.coerceAtLeast(0) else 0
        // change is worked out only for cash. The return credit and its reference go on the sale,
        // and the credit is cleared afterwards.
        val receipt = Sale(
            "", lines.map { it.second }, t.sub, t.disc, t.total, method, "",
            received = extra.received, change = if (method == PayMethod.CASH) extra.received - t.total else 0.0,
            channel = extra.channel, trx = extra.trx, cashPart = extra.cashPart, dueAmt = dueAmt, customer = extra.customer,
            credit = t.credit, creditRef = s.credit?.ref,
        )
        val sale = sales.recordSale(receipt, lines.map { it.first })
        // The lists are reread first; then the cart, discount, used credit and pay warning are
        // cleared and the success panel opens.
        reloadAll()
        _state.update {
            it.copy(lastSale = sale, overlay = Overlay.SUCCESS_PANEL, cart = emptyList(), cartSel = null, discount = Discount(), credit = null, payWarn = null)
        }
        keepCartsSoon()
    }

    /** F8: the last sale's panel again, to print it once more. */
    fun reprint() {
        if (_state.value.lastSale == null) return toast(tr("আগের কোনো বিক্রি নেই", "There is no earlier sale"), warn = true)
        _state.update { it.copy(overlay = Overlay.SUCCESS_PANEL) }
    }

    // Also drops a pending stock fix, so closing the PIN dialog cancels that fix.
    fun closeOverlay() = _state.update { it.copy(overlay = null, payWarn = null, pendingStockFix = null) }

    // ── Printing ────────────────────────────────────────────────────────────

    /** Prints the receipt [content] on [paper]; a cash sale opens the drawer with it when auto-open is on. */
    fun printReceipt(paper: String, content: @Composable () -> Unit) {
        val s = _state.value
        val name = s.printerName ?: return toast(tr("প্রিন্টার সেট করা নেই — সেটিংসে বাছুন", "No printer is set — choose one in Settings"), warn = true)
        // The drawer opens only when it is active, the paper is not A5 and the last sale was paid
        // in cash.
        val drawer = s.drawerActive && paper != "a5" && s.lastSale?.method == PayMethod.CASH
        viewModelScope.launch { print(tr("রসিদ", "The receipt"), name, paper, drawer, content) }
    }

    fun testPrint(content: @Composable () -> Unit) {
        val s = _state.value
        val name = s.printerName ?: return toast(tr("প্রিন্টার সেট করা নেই — সেটিংসে বাছুন", "No printer is set — choose one in Settings"), warn = true)
        // A test print never opens the drawer.
        viewModelScope.launch { print(tr("পরীক্ষার রসিদ", "The test receipt"), name, s.paper, false, content) }
    }

    fun testDrawer() {
        val name = _state.value.printerName ?: return toast(tr("প্রিন্টার সেট করা নেই — সেটিংসে বাছুন", "No printer is set — choose one in Settings"), warn = true)
        viewModelScope.launch { testDrawerKick(name) }
    }

    fun refreshPrinters() = viewModelScope.launch {
        val list = installedPrinters()
        val s = _state.value
        // printerIssue is checked for the printer and paper chosen when the refresh began.
        _state.update { it.copy(printers = list, printerIssue = s.printerName?.let { p -> printerIssue(p, s.paper) }) }
    }

    fun choosePrinter(name: String?) = viewModelScope.launch {
        saveSelectedPrinter(name)
        _state.update { it.copy(printerName = name) }
        refreshPrinters()
    }

    fun setPaper(paper: String) = work {
        db.metaDao().put(MetaEntity("paper", paper))
        _state.update { it.copy(paper = paper) }
        refreshPrinters()
    }

    fun setDrawerAuto(on: Boolean) = work {
        db.metaDao().put(MetaEntity("drawer_auto", if (on) "1" else "0"))
        _state.update { it.copy(drawerAuto = on) }
    }

    fun setDrawerConnected(on: Boolean) = work {
        db.metaDao().put(MetaEntity("drawer", if (on) "1" else "0"))
        _state.update { it.copy(drawerConnected = on) }
    }

    fun setReceiptNote(note: String) = work {
        // A longer note is cut to RECEIPT_NOTE_MAX characters before it is saved and shown.
        val n = note.take(RECEIPT_NOTE_MAX)
        db.metaDao().put(MetaEntity("receipt_note", n))
        _state.update { it.copy(receiptNote = n) }
    }

    fun setLang(lang: String) = work {
        // AppLang changes before the reload, so the reread lists use the new language.
        AppLang.current = Lang.of(lang)
        db.metaDao().put(MetaEntity("lang", AppLang.current.id))
        _state.update { it.copy(lang = AppLang.current.id) }
        reloadAll()
    }

    fun saveSecurity(sec: PosSecurity) = work {
        // Accepts a PIN of 4 to 8 digits; anything else stops with a message, and nothing is
        // saved.
        if (sec.pin.length !in 4..8 || !sec.pin.all { it.isDigit() }) throw UserError(tr("PIN ৪–৮ অঙ্কের হতে হবে", "The PIN must be 4–8 digits"))
        returns.saveSecurity(sec)
        _state.update { it.copy(security = sec) }
        toast(tr("সংরক্ষণ হলো ✓", "Saved ✓"))
    }

    /** Downloads the shop's older bills from the server. */
    fun loadFullHistory() = work {
        _state.update { it.copy(historyLoading = true) }
        // finally clears the loading flag even when the sync fails; the failure then reaches the
        // toast in work.
        try { sync.syncFullHistory(); reloadAll() } finally { _state.update { it.copy(historyLoading = false) } }
    }

    // ── Strip sizes ─────────────────────────────────────────────────────────

    /** Saves the strip size the shop gave, then does what was waiting for it. */
    fun answerStrip(stripPc: Int) = work {
        val ask = _state.value.stripAsk ?: return@work
        val m = ask.med
        // A stocked product gets the new strip size, while a catalogue entry becomes a product
        // with that size. The reload lets the follow-up step find it.
        val id = if (m.stocked) { catalog.setStrip(m.id, stripPc); m.id } else catalog.ensureProductFromDrug(m.drugId ?: m.id, stripPc).id
        reloadAll()
        val med = _state.value.medById(id) ?: return@work
        _state.update { it.copy(stripAsk = null) }
        // Resumes what was waiting for the answer: a new sale line, a unit change on a sale line,
        // or a unit change on a return line.
        when (val then = ask.then) {
            StripAsk.Then.Add -> addLine(med, PosUnit.STRIP)
            is StripAsk.Then.LineUnit -> setLineUnit(then.key, then.unit, med)
            is StripAsk.Then.RetLineUnit -> setRetUnit(then.key, then.unit, med)
        }
    }

    /** Adds the medicine by the piece and leaves its strip size unknown. */
    fun stripAskByPiece() {
        val ask = _state.value.stripAsk ?: return
        _state.update { it.copy(stripAsk = null) }
        // Only a pending add goes on, by the piece; a waiting unit change is dropped and the line
        // keeps its unit.
        if (ask.then == StripAsk.Then.Add) addLine(ask.med, PosUnit.PC)
    }

    fun closeStripAsk() = _state.update { it.copy(stripAsk = null) }

    // ── Returns ─────────────────────────────────────────────────────────────

    /** F10, or a sale picked from the due book: the returns screen, on [invoice] when given. */
    fun enterReturns(invoice: String? = null) {
        // Every visit starts clean: the returns cart, the opened sale and the no-receipt mode are
        // reset, and the query shows the given invoice.
        _state.update {
            it.copy(view = PosView.RETURNS, retTab = RetTab.SALE, retQuery = invoice.orEmpty(), retSale = null,
                retNoReceipt = false, retCart = emptyList(), retCartSel = null, retLineHi = 0)
        }
        retSearchJob?.cancel()
        retSearchJob = work {
            val s = _state.value
            // An invoice is looked up directly; without one, every sale in the chosen range is
            // listed. A single match for an invoice opens at once.
            val found = if (invoice != null) returns.salesByNo(invoice) else returns.sales("", s.retRange)
            _state.update { it.copy(retSales = found, retNextNo = returns.nextRetNo(), security = returns.security()) }
            if (invoice != null) found.singleOrNull()?.let { openRetSale(it) }
        }
    }

    fun exitReturns() = _state.update {
        it.copy(view = PosView.SELL, retSale = null, retNoReceipt = false, retCart = emptyList(), retCartSel = null, retQuery = "")
    }

    fun setRetTab(tab: RetTab) = _state.update { it.copy(retTab = tab) }

    fun retSearch(q: String) {
        _state.update { it.copy(retQuery = q) }
        retSearchJob?.cancel()
        // Debounced like search, here by 150 ms; the next keystroke cancels the job.
        retSearchJob = work { delay(150); _state.update { it.copy(retSales = returns.sales(q, it.retRange)) } }
    }

    fun setRetRange(range: String) {
        _state.update { it.copy(retRange = range) }
        // A new range runs the current query again.
        retSearch(_state.value.retQuery)
    }

    fun openRetSale(rec: SaleRecord) = work {
        val rets = returns.returnsOf(rec.id)
        _state.update { it.copy(retSale = rec, retSaleRets = rets, retLineHi = 0, retNoReceipt = false, retCart = emptyList(), retCartSel = null) }
    }

    fun closeRetSale() = _state.update { it.copy(retSale = null, retSaleRets = emptyList(), retCart = emptyList(), retCartSel = null, retLineHi = 0) }

    fun startRetNoReceipt() = _state.update { it.copy(retNoReceipt = true, retSale = null, retCart = emptyList(), retCartSel = null) }

    fun exitRetNoReceipt() = _state.update { it.copy(retNoReceipt = false, retCart = emptyList(), retCartSel = null) }

    fun bumpRetFocus() = _state.update { it.copy(retFocusTick = it.retFocusTick + 1) }

    fun retLineMove(d: Int) = _state.update { s ->
        val n = s.retSale?.lines?.size ?: 0
        // The highlight stays within the sale's lines; with no lines it does not move.
        if (n == 0) s else s.copy(retLineHi = (s.retLineHi + d).coerceIn(0, n - 1))
    }

    /** A typed digit sets the highlighted line's quantity. */
    fun retTypeDigit(c: Char) {
        val s = _state.value
        val line = s.retSale?.lines?.getOrNull(s.retLineHi) ?: return
        // The digit 0 removes the line, and a digit above what is left to return is capped.
        c.digitToIntOrNull()?.let { setRetLineQty(line, it) }
    }

    fun retBumpLine(d: Int) {
        val s = _state.value
        val line = s.retSale?.lines?.getOrNull(s.retLineHi) ?: return
        // Starts from the quantity already in the return cart, or 0 if the line is not there yet.
        val now = s.retCart.firstOrNull { it.saleItemId == line.saleItemId }?.qty ?: 0
        setRetLineQty(line, now + d)
    }

    /** How many of a sold line come back; at most what is still unreturned. */
    fun setRetLineQty(line: SaleRecLine, qty: Int) {
        val s = _state.value
        val sale = s.retSale ?: return
        // Sold minus already returned, never below 0: with 5 sold and 2 returned the cap is 3, so
        // asking for 7 gives 3.
        val max = (line.qty - line.returned).coerceAtLeast(0)
        val q = qty.coerceIn(0, max)
        val med = line.productId?.let { s.medById(it) }
        // Pieces per unit: the sale line's own count, otherwise the medicine's current count,
        // otherwise 1.
        val per = line.pcsPerUnit.takeIf { it > 0 } ?: med?.piecesIn(line.unit) ?: 1
        _state.update { st ->
            val rest = st.retCart.filterNot { it.saleItemId == line.saleItemId }
            val old = st.retCart.firstOrNull { it.saleItemId == line.saleItemId }
            // The line is replaced rather than added twice. Its condition survives a quantity
            // change, and a new line starts as RESELL. A strip line keeps the sold strip size, and
            // a box line the sold box size.
            val cart = if (q == 0) rest else rest + RetLine(
                line.saleItemId, sale.id, line.saleItemId, line.productId, line.name, q, line.unit, line.price, line.buyTkPc,
                cond = old?.cond ?: RetCond.RESELL, batch = line.batch, maxQty = max,
                stripPc = if (line.unit == PosUnit.STRIP) per else med?.stripPc ?: DEFAULT_STRIP_PC, boxPc = if (line.unit == PosUnit.BOX) per else 0,
            )
            // The selection moves to this line, or after a removal to the last remaining line; the
            // highlight follows the line's place in the sale.
            st.copy(retCart = cart, retCartSel = if (q == 0) cart.lastOrNull()?.key else line.saleItemId,
                retLineHi = sale.lines.indexOf(line).coerceAtLeast(0))
        }
    }

    private fun addNoReceiptLine(med: Med) {
        // A strip is used only when the strip size is known; otherwise the line is in pieces.
        val unit = defaultUnit(med.form).takeIf { it != PosUnit.STRIP || med.stripKnown } ?: PosUnit.PC
        val key = Ulid.new()
        _state.update {
            // A no-receipt line has no sale id or sale item id and starts at one unit.
            it.copy(retCart = it.retCart + RetLine(key, null, null, med.id, "${med.brand} ${med.strength}".trim(), 1, unit,
                unitPrice(med, unit), med.buy, stripPc = med.stripPc, boxPc = med.boxPc ?: 0), retCartSel = key)
        }
    }

    fun selectRetLine(key: String) = _state.update { it.copy(retCartSel = key) }

    /** Quantity of a return-cart line (no-receipt lines have no cap but their own). */
    fun setRetQty(key: String, qty: Int) = _state.update { s ->
        val cart = if (qty <= 0) s.retCart.filterNot { it.key == key } else s.retCart.map { if (it.key == key) it.copy(qty = qty.coerceAtMost(it.maxQty)) else it }
        // The quantity is capped at the line's maxQty, and 0 or less removes the line. The
        // selection stays if its line remains, otherwise it moves to the last line.
        s.copy(retCart = cart, retCartSel = cart.firstOrNull { it.key == s.retCartSel }?.key ?: cart.lastOrNull()?.key)
    }

    private fun setRetUnit(key: String, unit: PosUnit, med: Med) = _state.update { s ->
        s.copy(retCart = s.retCart.map { if (it.key == key) it.copy(unit = unit, price = unitPrice(med, unit), stripPc = med.stripPc) else it })
    }

    /** F2 on returns: the selected line goes back on the shelf, or is damaged and written off. */
    fun toggleRetCond() = _state.update { s ->
        val key = s.retCartSel ?: return@update s
        // Flips the selected line between resell and damaged; with nothing selected the state is
        // unchanged.
        s.copy(retCart = s.retCart.map { if (it.key == key) it.copy(cond = if (it.cond == RetCond.RESELL) RetCond.DAMAGED else RetCond.RESELL) else it })
    }

    fun setRetReason(reason: String?) = _state.update { it.copy(retReason = reason) }

    /** F5 / F6 / F9 on returns: asks the owner's PIN when a rule calls for it, then the refund sheet. */
    fun startRefund(method: RefundMethod) {
        val s = _state.value
        if (s.retCart.isEmpty()) return toast(tr("ফেরতের জন্য লাইন বাছুন", "Choose the lines to return"), warn = true)
        if (lockedRefusal(returns = true)) return
        // With no PIN reasons the refund sheet opens at once; otherwise the PIN dialog lists the
        // reasons.
        val reasons = s.pinReasonsFor(s.retCart, s.retSale)
        _state.update { it.copy(refundMethod = method, pinReasons = reasons, overlay = if (reasons.isEmpty()) Overlay.REFUND_PANE else Overlay.PIN_DIALOG) }
    }

    /** The owner's PIN: it lets the waiting refund or stock fix go on. */
    fun submitPin(pin: String) {
        val s = _state.value
        // A wrong PIN leaves the dialog open.
        if (pin != s.security.pin) return toast(tr("PIN মেলেনি", "The PIN does not match"), warn = true)
        val fix = s.pendingStockFix
        // A waiting stock fix takes precedence over the refund.
        if (fix != null) {
            _state.update { it.copy(overlay = null, pendingStockFix = null, pinReasons = emptyList()) }
            applyStockFix(fix)
        } else _state.update { it.copy(overlay = Overlay.REFUND_PANE) }
    }

    /** Records the return; a due refund cuts [customerId]'s due, a credit goes into the sale cart. */
    fun confirmRefund(customerId: String? = _state.value.retSale?.customerId) = work {
        val s = _state.value
        val method = s.refundMethod ?: return@work
        if (s.retCart.isEmpty() || lockedRefusal(returns = true)) return@work
        // A due refund needs a customer; by default it is the customer of the opened sale.
        if (method == RefundMethod.DUE && customerId == null) throw UserError(tr("খাতায় লিখতে কাস্টমার বাছুন", "Choose the customer whose khata it goes to"))
        val rec = returns.record(ReturnDraft(s.retSale, customerId, method, s.retReason, s.retCart))
        reloadAll()
        // A credit refund adds to any earlier credit and takes the newest return's number, so 50
        // already held plus a 30 return gives 80.
        _state.update {
            it.copy(lastReturn = rec, overlay = Overlay.RETURN_SUCCESS, retCart = emptyList(), retCartSel = null, retSale = null,
                retNoReceipt = false, retReason = null, refundMethod = null, pinReasons = emptyList(),
                credit = if (method == RefundMethod.CREDIT) RetCredit(rec.amt + (it.credit?.amt ?: 0.0), rec.no) else it.credit)
        }
        keepCartsSoon()
        // The sales list is reread with the current query and range.
        _state.update { it.copy(retSales = returns.sales(it.retQuery, it.retRange)) }
    }

    /** After a credit refund: selling, with the credit in the cart. */
    fun creditToSale() = _state.update { it.copy(overlay = null, view = PosView.SELL) }

    /** After a due refund: the customer's page in the due book. */
    fun seeKhata() = _state.update { it.copy(overlay = null, view = PosView.KHATA, khataFocus = it.lastReturn?.customerId) }

    fun clearKhataFocus() = _state.update { it.copy(khataFocus = null) }

    // ── Write-offs ──────────────────────────────────────────────────────────

    fun toggleWriteoff(batchId: String) = _state.update {
        // Adds the batch when it is absent and removes it when it is present.
        it.copy(pendingWriteoff = if (batchId in it.pendingWriteoff) it.pendingWriteoff - batchId else it.pendingWriteoff + batchId)
    }

    /** Writes off the chosen expired batches. */
    fun writeOffSelected() = work {
        // Returns how many batches and pieces were written off, for the toast.
        val w = catalog.writeOffExpired(_state.value.pendingWriteoff)
        _state.update { it.copy(pendingWriteoff = emptyList()) }
        reloadAll()
        toast(tr("${bn(w.lots)}টি ব্যাচ বাতিল হলো — ${bn(w.pieces)} পিস", "${w.lots} batch(es) written off — ${w.pieces} pcs"))
    }

    // ── Due book ────────────────────────────────────────────────────────────

    fun collectDue(customerId: String, amountTk: Int, note: String, onDone: () -> Unit = {}) = work {
        // A zero or negative amount is refused before anything is written.
        if (amountTk <= 0) throw UserError(tr("টাকার পরিমাণ লিখুন", "Write the amount"))
        customerRepo.collectDue(customerId, amountTk, note)
        reloadAll()
        toast(tr("জমা হলো ✓", "Collected ✓"))
        onDone()
    }

    fun addCustomer(name: String, phone: String, openingDueTk: Int, onDone: (String) -> Unit = {}) = work {
        val id = customerRepo.addCustomer(name, phone, openingDueTk)
        reloadAll()
        toast(tr("কাস্টমার যোগ হলো ✓", "Customer added ✓"))
        onDone(id)
    }

    fun editCustomer(id: String, name: String, phone: String, onDone: () -> Unit = {}) = work {
        customerRepo.editCustomer(id, name, phone)
        reloadAll()
        onDone()
    }

    // ── Stock ───────────────────────────────────────────────────────────────

    fun openStockEdit(edit: StockEdit) = _state.update { it.copy(stockEdit = edit) }

    fun closeStockEdit() = _state.update { it.copy(stockEdit = null) }

    /** A stock or price fix waits for the owner's PIN. */
    fun askStockFix(fix: StockFix) = _state.update {
        // The fix is held until submitPin; only then does applyStockFix run.
        it.copy(stockEdit = null, pendingStockFix = fix, overlay = Overlay.PIN_DIALOG,
            pinReasons = listOf(tr("স্টক বা দাম ঠিক করা", "Fixing stock or a price")))
    }

    // Each kind of fix maps to one catalog call, followed by a reload.
    private fun applyStockFix(fix: StockFix) = work {
        when (fix) {
            is StockFix.Product -> catalog.updateProduct(fix.med.id, fix.sellPaisaPc, fix.buyPaisaPc, fix.stripPc)
            is StockFix.Lot -> catalog.updateBatch(fix.batch.id, fix.qtyPc, fix.batchNo, fix.exp)
            is StockFix.DeleteLot -> catalog.deleteBatch(fix.batch.id)
            is StockFix.DeleteProduct -> catalog.deleteProduct(fix.med.id)
        }
        reloadAll()
        toast(tr("সংরক্ষণ হলো ✓", "Saved ✓"))
    }

    fun saveLowLevel(m: Med, pieces: Int) = work {
        catalog.setLowLevel(m.id, pieces)
        _state.update { it.copy(stockEdit = null) }
        reloadAll()
        toast(tr("সতর্ক সীমা সংরক্ষণ হলো ✓", "Warning level saved ✓"))
    }

    // ── List requests ───────────────────────────────────────────────────────

    fun openListRequest(price: Boolean = false, brand: String = "") = _state.update { it.copy(listReq = ListRequest(price, brand)) }

    fun closeListRequest() = _state.update { it.copy(listReq = null) }

    fun requestMedicine(id: String, brand: String, strength: String, maker: String, term: String) {
        // busy is set only while a request form is open, since listReq?.copy leaves a null form as
        // null.
        _state.update { it.copy(listReq = it.listReq?.copy(busy = true)) }
        viewModelScope.launch { sendListRequest { team.requestMedicine(id, brand, strength, maker, term) } }
    }

    fun reportListError(id: String, message: String) {
        // The message is kept on the form together with the busy flag.
        _state.update { it.copy(listReq = it.listReq?.copy(busy = true, message = message)) }
        viewModelScope.launch { sendListRequest { team.reportListError(id, message) } }
    }
}
