/*
 * Drives the PosViewModel that Koin builds from appModule against a local StandInServer, the way a
 * user would at the till. The view model works in the background, so each test calls an action and
 * then polls vm.state through await until the expected state shows up, or fails after 15 s and
 * reports the toasts. signUp() takes a new shop through OTP, the shop form, the medicine download
 * and onboarding, and most tests start from there. stockNapa() then receives 50 pieces of Napa in
 * two batches. The init block sets the base URL and a fresh user.home before Koin starts, so the
 * container's database and clients use them.
 */
package com.tn.rxindexpharmapos.ui.pos

import com.tn.rxindexpharmapos.core.config.AppConfig
import com.tn.rxindexpharmapos.core.network.ApiResult
import com.tn.rxindexpharmapos.data.dto.DrugRowDto
import com.tn.rxindexpharmapos.data.local.RxPosDatabase
import com.tn.rxindexpharmapos.data.remote.MeApi
import com.tn.rxindexpharmapos.data.sync.DrugDbSync
import com.tn.rxindexpharmapos.di.appModule
import com.tn.rxindexpharmapos.domain.model.Customer
import com.tn.rxindexpharmapos.domain.model.Med
import com.tn.rxindexpharmapos.domain.model.PayMethod
import com.tn.rxindexpharmapos.domain.model.PosSecurity
import com.tn.rxindexpharmapos.domain.model.PosUnit
import com.tn.rxindexpharmapos.domain.model.RefundMethod
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent.getKoin
import standin.StandInServer
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue

/** Each job through the PosViewModel that appModule builds, against the stand-in server. */
class PosViewModelTest {
    private val home = System.getProperty("user.home")
    private val server = StandInServer().start()
    /**
     * One phone number is used for sign-up, sign-in, and setStatus on the server.
     */
    private val phone = "01712345678"
    private val vm: PosViewModel

    init {
        AppConfig.setBaseUrl("http://localhost:${server.port}")
        System.setProperty("user.home", Files.createTempDirectory("rxpos").toString())
        // A fresh temp folder is already in user.home, so the container's database starts empty.
        startKoin { modules(appModule) }
        vm = getKoin().get()
        await { !it.booting }
        // English is set so that comparisons with lockedLine and the shown text read in English.
        vm.setLang("en")
        await { it.lang == "en" }
    }

    @AfterTest fun close() {
        // Taken from the container before stopKoin, which would leave nothing to get it from.
        getKoin().get<RxPosDatabase>().close()
        stopKoin()
        server.stop()
        System.setProperty("user.home", home)
    }

    /**
     * A getter, so each use reads the latest state rather than a snapshot.
     */
    private val s get() = vm.state.value

    private fun await(what: String = "state", on: PosViewModel = vm, check: (PosUiState) -> Boolean) {
        val until = System.currentTimeMillis() + 15_000
        while (!check(on.state.value)) {
            // The timeout message names the wait and lists the toast texts, which usually say why
            // the state never came.
            check(System.currentTimeMillis() < until) { "timed out waiting for $what: ${on.state.value.toasts.map { it.msg }}" }
            Thread.sleep(20)
        }
    }

    private fun signUp() {
        vm.setAuthMode(AuthMode.SIGNUP)
        vm.sendOtp(phone)
        // The server sends the code back, and the view model keeps it in devCode for the next
        // step.
        await("code") { it.devCode != null }
        vm.verifyOtp(s.devCode!!)
        // Authed but not onboarded is the point where the shop form is shown.
        await("shop form") { it.authed && !it.onboarded }
        var done = false
        vm.startSignup("Rx Corner", "Rahim", "DL-1", "Dhaka", "") { done = true }
        await("signed up") { done }
        vm.startInitialSync()
        // Both the DONE phase and a real count in dbInfo are awaited, because "—" stands in dbInfo
        // until the count has been read.
        await("medicines") { vm.drugSyncProgress.value.phase == DrugDbSync.Phase.DONE && it.dbInfo.count != "—" }
        vm.finishOnboarding()
        await("onboarded") { it.onboarded }
    }

    /**
     * Blocks on the suspend search. first throws if no hit has exactly this brand.
     */
    private fun med(brand: String): Med = runBlocking { vm.catalogueHits(brand).first { it.brand == brand } }

    /** Napa in stock: 2 batches, 50 pieces, bought at ৳0.80 a piece. */
    private fun stockNapa(): Med {
        var ok: Boolean? = null
        // 3 strips of 10 plus 20 loose pieces make 50. ৳8 a strip is ৳0.80 a piece.
        vm.receiveStock(listOf(ReceiveLine(med("Napa"), 3.0, PosUnit.STRIP, "L1", "12/30", buy = 8.0), ReceiveLine(med("Napa"), 20.0, PosUnit.PC, "L2", "06/31")), "Acme", "CH-1") { ok = it }
        await("challan") { ok != null }
        assertEquals(true, ok)
        // Read back from state so stock and batches show the receipt.
        return s.meds.first { it.brand == "Napa" }
    }

    private fun sell(m: Med, method: PayMethod, extra: SaleExtra = SaleExtra()) {
        vm.addToCart(m)
        await("in cart") { it.cart.isNotEmpty() }
        vm.openPay(method)
        // Cash gets ৳100 so it never falls short. Other methods get 0 received.
        vm.completeSale(method, extra.copy(received = if (method == PayMethod.CASH) 100.0 else 0.0))
        await("sold") { it.overlay == Overlay.SUCCESS_PANEL }
        // Closed so the next action starts with no overlay open.
        vm.closeOverlay()
    }

    @Test fun `sign up with the OTP, sign out, and sign in again`() {
        signUp()
        assertEquals("Rx Corner", s.shop.name)
        assertTrue(s.coach)
        vm.dismissCoach()
        vm.logout()
        await("signed out") { !it.authed && it.sessionNote == null } // the token clear shows a lost session first; logout then resets the gate
        vm.sendOtp(phone)
        await("code") { it.devCode != null }
        // A wrong code gives a warning toast. The right code still works after it.
        vm.verifyOtp("000000")
        await("refused") { it.toasts.any { t -> t.warn } }
        vm.verifyOtp(s.devCode!!)
        await("signed in") { it.authed && it.onboarded }
    }

    @Test fun `a second computer signs in to the shop and takes its details from the server`() {
        signUp()
        // Computer B: a new container over its own data folder.
        stopKoin()
        // Computer B gets its own folder, so it starts with no shop data and has to take it from
        // the server.
        System.setProperty("user.home", Files.createTempDirectory("rxpos").toString())
        startKoin { modules(appModule) }
        val b: PosViewModel = getKoin().get()
        await(on = b) { !it.booting }
        b.setAuthMode(AuthMode.SIGNIN)
        b.sendOtp(phone)
        await("code", b) { it.devCode != null }
        b.verifyOtp(b.state.value.devCode!!)
        await("signed in", b) { it.authed && !it.authBusy }
        // For a shop that already exists, onboarding begins at step 1.
        assertEquals(1, b.state.value.obStartStep)
        b.startInitialSync()
        await("medicines", b) { it.dbInfo.count != "—" }
        b.finishOnboarding()
        await("onboarded", b) { it.onboarded }
        val server = runBlocking { (getKoin().get<MeApi>().me() as ApiResult.Success).data.shop!! }
        assertEquals(Triple("Rx Corner", "Rahim", "Dhaka"), b.state.value.shop.let { Triple(it.name, it.owner, it.address) })
        assertEquals(Triple("Rx Corner", "Rahim", "Dhaka"), Triple(server.name, server.ownerName, server.address))
    }

    @Test fun `sell by cash, mobile and due across three carts`() {
        signUp()
        val napa = stockNapa()
        assertEquals(50, napa.stock)
        vm.addToCart(napa)
        await { it.cart.size == 1 }
        vm.nextCart()
        vm.addToCart(napa)
        vm.addToCart(napa)
        await { it.cart.singleOrNull()?.qty == 2 }
        vm.cycleUnitSel()
        assertEquals(PosUnit.PC, s.cart.single().unit)
        vm.nextCart()
        // Cart 1 holds one strip, cart 2 holds two pieces, and cart 3, now on screen, is empty.
        assertEquals(listOf(1, 1, 0), s.carts.map { it.lines.size })
        // Sells one strip from cart 3 on due, so the new customer Karim owes 1.2 × 10 = ৳12.
        sell(napa, PayMethod.DUE, SaleExtra(customer = Customer("", "Karim", "", 0, emptyList(), isNew = true)))
        assertEquals("Karim" to 12, s.customers.single().let { it.name to it.due })
        // Moves from the last cart back to the first, whose one strip costs ৳12. Paying 20 leaves
        // 8 in change.
        vm.nextCart()
        vm.openPay(PayMethod.CASH)
        vm.completeSale(PayMethod.CASH, SaleExtra(received = 20.0))
        await { it.overlay == Overlay.SUCCESS_PANEL }
        assertEquals(8.0, s.lastSale!!.change)
        vm.closeOverlay()
        vm.nextCart()
        vm.completeSale(PayMethod.MFS, SaleExtra(channel = "bKash", trx = "TX1"))
        await { it.overlay == Overlay.SUCCESS_PANEL && it.lastSale!!.method == PayMethod.MFS }
        assertEquals(3, s.today.tx)
        // Sold: 1 strip + 1 strip + 2 pieces = 22 of the 50.
        assertEquals(50 - 10 - 10 - 2, s.meds.first { it.brand == "Napa" }.stock)
        vm.reprint()
        assertEquals(Overlay.SUCCESS_PANEL, s.overlay)
    }

    @Test fun `returns refund in cash, as credit and off the due, with the owner's PIN when a rule asks`() {
        signUp()
        val napa = stockNapa()
        vm.addToCart(napa)
        // The cart already holds one strip and sell adds another, so Karim owes ৳24 for 2 strips.
        sell(napa, PayMethod.DUE, SaleExtra(customer = Customer("", "Karim", "", 0, emptyList(), isNew = true)))
        val no = s.lastSale!!.no
        fun refund(method: RefundMethod, qty: Int) {
            vm.enterReturns(no)
            await("sale open") { it.retSale != null }
            vm.setRetLineQty(s.retSale!!.lines.single(), qty)
            vm.startRefund(method)
        }
        // Under the starting security settings, this refund goes straight to the refund pane with
        // no PIN asked.
        refund(RefundMethod.DUE, 1)
        assertEquals(Overlay.REFUND_PANE, s.overlay)
        vm.confirmRefund()
        await { it.overlay == Overlay.RETURN_SUCCESS }
        // One strip of 12 taken off the ৳24 due leaves 12.
        assertEquals(12, s.customers.single().due)
        vm.closeOverlay()
        vm.saveSecurity(PosSecurity(pin = "4321", windowDays = 7, pinThreshold = 5))
        await { it.security.pin == "4321" }
        refund(RefundMethod.CREDIT, 1)
        // With a PIN set and a threshold of 5, the ৳12 refund asks for the owner's PIN for one
        // reason.
        assertEquals(Overlay.PIN_DIALOG, s.overlay)
        assertEquals(1, s.pinReasons.size)
        vm.submitPin("1111")
        // A wrong PIN leaves the dialog open.
        assertEquals(Overlay.PIN_DIALOG, s.overlay)
        vm.submitPin("4321")
        vm.confirmRefund()
        await { it.overlay == Overlay.RETURN_SUCCESS }
        assertEquals(12.0, s.credit!!.amt)
        vm.creditToSale()
        assertEquals(PosView.SELL, s.view)
        vm.enterReturns()
        vm.startRetNoReceipt()
        vm.addToCart(napa)
        await { it.retCart.isNotEmpty() }
        vm.toggleRetCond()
        vm.startRefund(RefundMethod.CASH)
        // A return with no receipt is itself a reason to ask for the PIN.
        assertTrue(s.pinReasons.any { it.contains("receipt") })
        vm.submitPin("4321")
        vm.confirmRefund()
        await { it.overlay == Overlay.RETURN_SUCCESS }
        // Two receipt returns plus this one without a receipt.
        assertEquals(3, s.retTodayCount)
    }

    @Test fun `payment is held back by a price above the MRP, short cash and a due with no customer`() {
        signUp()
        val napa = stockNapa()
        vm.openPay(PayMethod.CASH)
        // With an empty cart, asking to pay opens nothing.
        assertNull(s.overlay)
        vm.addToCart(napa)
        await { it.cart.isNotEmpty() }
        // ৳20 a strip is above the MRP of 12, so payment stops at a warning first.
        vm.setLinePrice(s.cart.single().key, 20.0)
        vm.openPay(PayMethod.CASH)
        assertEquals(Overlay.PAY_WARN_DIALOG, s.overlay)
        assertEquals(1, s.payWarn!!.aboveMrp.size)
        vm.proceedPay()
        assertEquals(Overlay.CASH_PAY, s.overlay)
        vm.completeSale(PayMethod.CASH, SaleExtra(received = 10.0))
        vm.completeSale(PayMethod.DUE)
        // Cash of 10 is short of 20, and a due sale has no customer. Each gives a warning toast,
        // no sale is made, and the cart stays.
        await { it.toasts.count { t -> t.warn } == 2 }
        assertEquals(0, s.today.tx)
        assertEquals(1, s.cart.size)
    }

    @Test fun `collect due on the due book`() {
        signUp()
        var id: String? = null
        // The new customer starts with an opening due of 500. The callback returns the id.
        vm.addCustomer("Karim", "01812345678", 500) { id = it }
        await { id != null }
        vm.collectDue(id!!, 200, "Cash paid")
        // 500 − 200 leaves 300, and today's collections show the 200.
        await { it.customers.single().due == 300 && it.today.dueGot == 200 }
    }

    @Test fun `fix a batch with the PIN and set the low level`() {
        signUp()
        val napa = stockNapa()
        val lot = napa.batches.first()
        // Sets the first batch to 5 pieces. Changing stock asks for the PIN.
        vm.askStockFix(StockFix.Lot(napa, lot, 5, lot.no, lot.exp))
        assertEquals(Overlay.PIN_DIALOG, s.overlay)
        // The test relies on 1234 being the starting PIN.
        vm.submitPin("1234")
        // The batch order isn't fixed, so the expected stock is 5 plus whatever the other batches
        // hold.
        await { it.meds.first { m -> m.id == napa.id }.stock == 5 + napa.batches.drop(1).sumOf { b -> b.qty } }
        vm.saveLowLevel(napa, 30)
        await { it.meds.first { m -> m.id == napa.id }.lowAt == 30 }
    }

    @Test fun `a medicine with no known strip size asks for it`() {
        signUp()
        // The new row has no strip size, and the container's DrugDbSync pulls it in through
        // applyDeltas.
        server.putDrug(DrugRowDto("0123456789abcdef0123456789abcdef", "Newmed", "5 mg", form = "Tablet", rowVersion = 0))
        runBlocking { getKoin().get<DrugDbSync>().applyDeltas() }
        vm.addToCart(med("Newmed"))
        await { it.stripAsk != null }
        // The answer becomes the medicine's strip size, and the line goes into the cart by the
        // strip.
        vm.answerStrip(12)
        await { it.cart.isNotEmpty() }
        assertEquals(PosUnit.STRIP, s.cart.single().unit)
        assertEquals(12, s.meds.first { it.brand == "Newmed" }.stripPc)
    }

    @Test fun `a missing medicine is sent as a list request`() {
        signUp()
        vm.openListRequest(brand = "Newmed")
        vm.requestMedicine("r1", "Newmed", "5 mg", "Acme", "newm")
        // The request form closes once the server has accepted the request.
        await { it.listReq == null }
        assertEquals("Newmed", server.medicineRequests().single().brand)
    }

    @Test fun `an ended plan refuses a sale`() {
        signUp()
        val napa = stockNapa()
        // The plan end is set in the past, so the refreshed plan locks selling.
        server.setStatus(phone, "EXPIRED", System.currentTimeMillis() - 1000)
        vm.refreshSubscription()
        await { it.locked }
        vm.addToCart(napa)
        await { it.cart.isNotEmpty() }
        vm.openPay(PayMethod.CASH)
        // The pay overlay stays shut, and the toast matches lockedLine for the current plan.
        assertNull(s.overlay)
        assertTrue(s.toasts.any { it.msg == com.tn.rxindexpharmapos.domain.lockedLine(s.plan) })
    }
}
