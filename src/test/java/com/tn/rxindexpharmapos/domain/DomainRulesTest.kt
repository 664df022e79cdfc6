/*
 * Checks the pure domain rules directly, with no database or server: cart totals, kept carts, unit
 * conversion, FEFO batch draws, plan phases, search and formatting. AppLang.current is global
 * state, so tests that switch language leave it for bangla() to reset after each one. Expiry
 * months come from month(), relative to today, so in-date and expired batches stay that way
 * whenever the tests run.
 */
package com.tn.rxindexpharmapos.domain

import com.tn.rxindexpharmapos.domain.model.Batch
import com.tn.rxindexpharmapos.domain.model.CartLine
import com.tn.rxindexpharmapos.domain.model.Discount
import com.tn.rxindexpharmapos.domain.model.Med
import com.tn.rxindexpharmapos.domain.model.PosUnit
import com.tn.rxindexpharmapos.domain.model.RetCredit
import com.tn.rxindexpharmapos.domain.model.SubStatus
import com.tn.rxindexpharmapos.domain.model.Subscription
import java.time.Instant
import java.time.LocalDate
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class DomainRulesTest {
    /**
     * Puts the global language back to Bangla after every test, since two tests switch it to
     * English.
     */
    @AfterTest fun bangla() { AppLang.current = Lang.BN }

    /**
     * Fixed prices of 1.2 and 0.9, with strip and box sizes that each test picks.
     */
    private fun med(form: String = "Tablet", stripPc: Int = 10, boxSize: Int = 0, stock: Int = 0, batches: List<Batch> = emptyList()) =
        Med("m1", "Napa", "500mg", "Paracetamol", "Beximco", form, 1.2, 0.9, stock, 0, batches, stripPc = stripPc, boxSize = boxSize)

    /**
     * An ISO date cut to its first seven characters, the year-month form that batch expiries use.
     */
    private fun month(plus: Long) = LocalDate.now().plusMonths(plus).toString().take(7)

    @Test fun `cart totals take the discount, then the return credit`() {
        val lines = listOf(CartLine("k1", "m1", 2, PosUnit.STRIP, 50.0), CartLine("k2", "m2", 1, PosUnit.PC, 100.0))
        // 2 strips × 50 plus 1 piece × 100 gives a subtotal of 200. 10% off is 20, and the 30
        // credit leaves a total of 150.
        val t = cartTotalsOf(lines, Discount(pct = true, value = "10"), RetCredit(30.0, "RET-1"))
        assertEquals(listOf(200.0, 20.0, 150.0, 30.0), listOf(t.sub, t.disc, t.total, t.credit))
        // A fixed discount over the subtotal is capped, and credit covers only what is left.
        val capped = cartTotalsOf(lines, Discount(value = "500"), RetCredit(30.0, "RET-1"))
        // The 500 discount shrinks to the 200 subtotal, so nothing is left for the credit to
        // cover.
        assertEquals(listOf(200.0, 0.0, 0.0), listOf(capped.disc, capped.total, capped.credit))
        // A discount value that isn't a number counts as no discount.
        assertEquals(200.0, cartTotalsOf(lines, Discount(value = "abc"), null).total)
        assertFalse(CartDraft(credit = RetCredit(5.0, "r")).empty)
    }

    @Test fun `kept carts come back with fresh keys, dropping lines whose medicine is gone`() {
        val carts = listOf(
            CartDraft(listOf(CartLine("a", "m1", 2, PosUnit.BOX, 9.5), CartLine("b", "gone", 1, PosUnit.PC, 1.0)), discount = Discount(true, "5")),
            CartDraft(credit = RetCredit(12.0, "RET-7")),
        )
        var n = 0
        // Saves the carts with cart 1 on screen, then reads them back. The line whose medicine is
        // gone is dropped, and each kept line gets a key from the counter, so the first becomes
        // "new0".
        val (on, back) = keptCarts(keepCarts(1, carts), { it != "gone" }, { "new${n++}" })!!
        assertEquals(1, on)
        // The list read back is padded with empty carts up to CART_COUNT.
        assertEquals(CART_COUNT, back.size)
        assertEquals(listOf(CartLine("new0", "m1", 2, PosUnit.BOX, 9.5)), back[0].lines)
        assertEquals(Discount(true, "5"), back[0].discount)
        assertEquals(RetCredit(12.0, "RET-7"), back[1].credit)
        assertTrue(back[2].empty)
        assertNull(keptCarts("not json", { true }, { "x" }))
    }

    @Test fun `units convert by strip and box size`() {
        val m = med(stripPc = 10, boxSize = 5)
        assertEquals(50, m.piecesIn(PosUnit.BOX))
        assertEquals(PosUnit.BOX, m.nextUnit(PosUnit.STRIP))
        // With no known box size, BOX is skipped.
        assertEquals(PosUnit.PC, med(boxSize = 0).nextUnit(PosUnit.STRIP))
        // With the box size unknown, a box counts as 10 strips of 10, 100 pieces.
        assertEquals(100, med(boxSize = 0).piecesIn(PosUnit.BOX))
        assertEquals(12.0, repriceForUnit(1.2, PosUnit.PC, PosUnit.STRIP, 10))
        // ৳12 a strip of 10 is ৳1.20 a piece, or 120 paisa.
        assertEquals(120L, perPiecePaisa(12.0, PosUnit.STRIP, 10))
        assertEquals(PosUnit.PC, defaultUnit("Syrup"))
        assertEquals(30, boxPieces("Syrup", 10, 30))
        assertEquals(15, levelPieces("1.5", 10))
        assertNull(levelPieces("-1", 10))
        // ৳13 a strip is above the MRP of 1.2 × 10 = 12.
        assertTrue(aboveMrp(13.0, PosUnit.STRIP, 1.2, 10))
        assertEquals("2099-03", expFromMMYY("03/99"))
    }

    @Test fun `FEFO draws in-date batches soonest first, then expired, then over-draws the last in-date one`() {
        val batches = listOf(month(6) to 5, month(-2) to 4, month(2) to 3)
        // Index 2 (in date, 2 months) gives 3, then index 0 (6 months) gives 5, then expired index
        // 1 gives 2. Only the 5 + 3 = 8 in-date pieces count as good stock.
        val d = fefoDraw(batches, 10)
        assertEquals(mapOf(2 to 3, 0 to 5, 1 to 2), d.takes)
        assertEquals(listOf(0, 8, 2), listOf(d.short, d.goodOnHand, d.expiredTaken))
        // Only in-date batches are left, 5 + 3 = 8 pieces for 13 wanted. The 5 still missing are
        // drawn from index 0, the in-date batch used last, which gives 10.
        assertEquals(mapOf(1 to 3, 0 to 10), fefoDraw(batches.take(1) + batches.drop(2), 13).takes)
        // With only expired stock, what is not covered stays short.
        assertEquals(6, fefoDraw(listOf(month(-1) to 4), 10).short)
        // The sale shows the soonest in-date expiry, not the expired batch.
        assertEquals(month(2), saleExp(med(batches = batches.map { Batch("b", it.first, it.second) })))
    }

    @Test fun `plan phases run OK, ending, offline grace, then locked`() {
        val day = 24L * 3600 * 1000
        val now = Instant.parse("2026-12-16T00:00:00Z").toEpochMilli()
        fun view(endsInDays: Double, status: SubStatus = SubStatus.TRIAL) =
            planView(Subscription(status, endsAt = Instant.ofEpochMilli(now + (endsInDays * day).toLong()).toString(), trial = true), now)!!
        assertEquals(PlanPhase.OK, view(10.0).phase)
        assertEquals(PlanPhase.ENDING to 7, view(7.0).let { it.phase to it.daysLeft })
        // 1.5 days past the end leaves 6 offline days and selling is still open. At 7 days past,
        // it locks.
        assertEquals(PlanPhase.OFFLINE_GRACE to 6, view(-1.5).let { it.phase to it.offlineDaysLeft })
        assertFalse(view(-1.5).locked)
        assertTrue(view(-7.0).locked)
        // An EXPIRED status locks even with 30 days left on the end date.
        assertTrue(view(30.0, SubStatus.EXPIRED).locked)
        assertNull(planView(null, now))
        AppLang.current = Lang.EN
        assertEquals("Trial ended — subscribe to turn selling back on", lockedLine(view(30.0, SubStatus.EXPIRED)))
    }

    @Test fun `search needs every word as a prefix, Bangla digits included`() {
        val m = med()
        // "para" is a prefix of the generic name, and the Bangla digits ৫০ match the start of
        // 500mg.
        assertTrue(m.matchesSearch("para ৫০"))
        assertTrue(m.matchesSearch("NAPA"))
        assertFalse(m.matchesSearch("napa 250"))
        // A query with no word characters matches nothing.
        assertFalse(m.matchesSearch(" - "))
    }

    @Test fun `money and digits follow the language`() {
        AppLang.current = Lang.EN
        assertEquals("৳1,234", fmtTk(1234))
        assertEquals("৳12.50", fmtTk(12.5))
        assertEquals("৳3.00", fmtTk(3, force2 = true))
        // With the default strip of 10, 25 pieces are 2 strips and 5 pieces.
        assertEquals("2 strips + 5 pcs", stockText(25))
        AppLang.current = Lang.BN
        assertEquals("৳১,২৩৪.৫০", fmtTk(1234.5))
        assertEquals("২ পাতা + ৫ পিস", stockText(25))
        assertEquals("০১৭১২৩৪৫৬৭৮", bnDigits("01712345678"))
        assertEquals("01712345678", bdMobile("+৮৮০ ১৭১২-৩৪৫৬৭৮"))
        // A number that isn't a valid mobile number gives null.
        assertNull(bdMobile("0121234567"))
        assertEquals("১২.৫০", to2(12.5))
        // Buying at 8 and selling at 10 gives a margin of (10 − 8) / 10 = 20%.
        assertEquals(20, marginPct(8.0, 10.0))
    }
}
