/*
 * Manages customers and their dues in the local database. Reads load every customer and every
 * ledger entry, then build domain customers with a computed due and a display ledger. Each write
 * stores its entities together with matching outbox rows through one posTxDao call, then calls
 * engine.kick(). Adding and editing reject a blank name and a phone whose last ten digits match
 * another customer's.
 */
package com.tn.rxindexpharmapos.data.repository

import com.tn.rxindexpharmapos.core.util.Ulid
import com.tn.rxindexpharmapos.core.util.nowMillis
import com.tn.rxindexpharmapos.data.local.CustomerEntity
import com.tn.rxindexpharmapos.data.local.LedgerEntryEntity
import com.tn.rxindexpharmapos.data.local.RxPosDatabase
import com.tn.rxindexpharmapos.data.sync.SyncEngine
import com.tn.rxindexpharmapos.domain.asciiDigits
import com.tn.rxindexpharmapos.domain.bdMobile
import com.tn.rxindexpharmapos.domain.bnDate
import com.tn.rxindexpharmapos.domain.tr
import com.tn.rxindexpharmapos.domain.userError
import com.tn.rxindexpharmapos.domain.model.Customer
import com.tn.rxindexpharmapos.domain.model.LedgerEntry
import com.tn.rxindexpharmapos.domain.model.LedgerType

class RoomCustomerRepository(
    private val db: RxPosDatabase,
    private val engine: SyncEngine,
) : CustomerRepository {

    override suspend fun customers(): List<Customer> {
        // Balance = SALE debits minus PAY/RETURN credits, in paisa, grouped per customer.
        val byCustomer = db.ledgerEntryDao().all().groupBy { it.customerId }
        return db.customerDao().all().map { c ->
            val entries = byCustomer[c.id].orEmpty()
            // Any type other than "SALE" counts as a credit. For example, SALE 50000 and PAY 20000
            // give 30000 paisa before tk.
            val balance = entries.sumOf { if (it.type == "SALE") it.amtPaisa else -it.amtPaisa }
            Customer(
                id = c.id,
                name = c.name,
                phone = c.phone,
                due = tk(balance),
                ledger = entries.map { e ->
                    LedgerEntry(
                        date = bnDate(e.createdAt),
                        type = when (e.type) { "SALE" -> LedgerType.SALE; "RETURN" -> LedgerType.RETURN; else -> LedgerType.PAY },
                        amt = tk(e.amtPaisa),
                        note = e.note,
                    )
                },
            )
        }
    }

    override suspend fun collectDue(customerId: String, amountTk: Int, note: String) {
        val now = nowMillis()
        val entry = LedgerEntryEntity(
            id = Ulid.new(),
            customerId = customerId,
            type = "PAY",
            amtPaisa = amountTk * 100L,
            note = note,
            saleId = null,
            createdAt = now,
            updatedAt = now,
        )
        // The entry and its outbox row are handed over together, so the ledger row and its queued
        // change are written side by side. Sync is kicked only after this returns.
        db.posTxDao().collectDueTx(entry, listOf(outboxRow("ledger_entry", entry.id, entry, now)))
        engine.kick()
    }

    override suspend fun addCustomer(name: String, phone: String, openingDueTk: Int): String {
        val cleanName = name.trim()
        require(cleanName.isNotEmpty()) { tr("কাস্টমারের নাম লিখুন", "Write the customer's name") }
        // The same phone number must not be filed under two customer names.
        val digits = asciiDigits(phone).filter { it.isDigit() }.takeLast(10)
        // A phone with no digits skips the check, so several customers may share a blank phone.
        if (digits.isNotEmpty()) {
            db.customerDao().all()
                .firstOrNull { asciiDigits(it.phone).filter(Char::isDigit).takeLast(10) == digits }
                ?.let { userError("এই ফোন নম্বরে আগে থেকেই কাস্টমার আছে — ${it.name}", "A customer already has this phone number — ${it.name}") }
        }
        val now = nowMillis()
        val customer = CustomerEntity(Ulid.new(), cleanName, phone.trim(), now)
        // An opening due of zero or less adds nothing. A positive amount is recorded as a SALE
        // debit, so it counts toward the due.
        val opening = if (openingDueTk <= 0) null else LedgerEntryEntity(
            id = Ulid.new(),
            customerId = customer.id,
            type = "SALE",
            amtPaisa = openingDueTk * 100L,
            note = "আগের খাতার বাকি",
            saleId = null,
            createdAt = now,
            updatedAt = now,
        )
        // The outbox list holds one row, or two when an opening entry exists.
        db.posTxDao().customerTx(customer, opening, buildList {
            add(outboxRow("customer", customer.id, customer, now))
            opening?.let { add(outboxRow("ledger_entry", it.id, it, now)) }
        })
        engine.kick()
        return customer.id
    }

    override suspend fun editCustomer(id: String, name: String, phone: String) {
        val cleanName = name.trim()
        require(cleanName.isNotEmpty()) { tr("কাস্টমারের নাম লিখুন", "Write the customer's name") }
        val all = db.customerDao().all()
        val current = all.firstOrNull { it.id == id }
            ?: userError("কাস্টমার পাওয়া যায়নি", "Customer not found")
        // Only re-validate a phone the operator actually changed.
        val cleanPhone = phone.trim().let {
            // An empty or unchanged phone bypasses bdMobile, so an existing phone in another
            // format is kept as is.
            if (it.isEmpty() || it == current.phone) it else {
                val normalized = bdMobile(it)
                    ?: userError(
                        "১১ সংখ্যার মোবাইল নম্বর লিখুন — যেমন 01712345678",
                        "Write the 11-digit mobile number — for example 01712345678",
                    )
                // A phone may not collide with a different customer's (same rule as add).
                all.firstOrNull { c -> c.id != id && asciiDigits(c.phone).filter(Char::isDigit).takeLast(10) == normalized.takeLast(10) }
                    ?.let { userError("এই ফোন নম্বরে আগে থেকেই কাস্টমার আছে — ${it.name}", "A customer already has this phone number — ${it.name}") }
                normalized
            }
        }
        // Returning here means a no-op edit writes nothing and queues no outbox row.
        if (cleanName == current.name && cleanPhone == current.phone) return // nothing changed
        // The same stamp goes on both the updated row and its outbox row.
        val now = stampAfter(current.updatedAt, nowMillis())
        val updated = current.copy(name = cleanName, phone = cleanPhone, updatedAt = now)
        // Null means an edit never adds a ledger entry.
        db.posTxDao().customerTx(updated, null, listOf(outboxRow("customer", updated.id, updated, now)))
        engine.kick()
    }
}
