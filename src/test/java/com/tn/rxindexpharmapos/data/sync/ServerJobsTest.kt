/*
 * Runs each server-facing repository and sync job against a local StandInServer, on real HTTP and
 * a real Room database. The Pc inner class wires one computer: an in-memory token store, an
 * ApiGuard, an HTTP client, a database in its own temp folder, and the repositories and sync
 * objects built on them. A test that needs two computers of one shop builds two Pcs, and the
 * server then treats them as separate machines. Every database a Pc opens is recorded so close()
 * can shut it, stop the server and restore user.home after each test.
 */
package com.tn.rxindexpharmapos.data.sync

import com.tn.rxindexpharmapos.core.config.AppConfig
import com.tn.rxindexpharmapos.core.network.ApiGuard
import com.tn.rxindexpharmapos.core.network.ApiResult
import com.tn.rxindexpharmapos.core.network.AppError
import com.tn.rxindexpharmapos.core.network.AuthTokenStore
import com.tn.rxindexpharmapos.core.network.InMemoryTokenStorage
import com.tn.rxindexpharmapos.core.network.createHttpClient
import com.tn.rxindexpharmapos.data.dto.DrugRowDto
import com.tn.rxindexpharmapos.data.dto.ShopSignupDto
import com.tn.rxindexpharmapos.data.local.RxPosDatabase
import com.tn.rxindexpharmapos.data.local.createRxPosDatabase
import com.tn.rxindexpharmapos.data.remote.AuthApi
import com.tn.rxindexpharmapos.data.remote.DrugDbApi
import com.tn.rxindexpharmapos.data.remote.MeApi
import com.tn.rxindexpharmapos.data.remote.SubscriptionApi
import com.tn.rxindexpharmapos.data.remote.SyncApi
import com.tn.rxindexpharmapos.data.remote.TeamRequestApi
import com.tn.rxindexpharmapos.data.repository.RemoteAuthRepository
import com.tn.rxindexpharmapos.data.repository.RemoteBillingRepository
import com.tn.rxindexpharmapos.data.repository.RemoteTeamRequestRepository
import com.tn.rxindexpharmapos.data.repository.RoomCatalogRepository
import com.tn.rxindexpharmapos.data.repository.RoomSalesRepository
import com.tn.rxindexpharmapos.data.repository.SaleLine
import com.tn.rxindexpharmapos.data.repository.StockReceiptLine
import com.tn.rxindexpharmapos.domain.planView
import com.tn.rxindexpharmapos.domain.model.PayMethod
import com.tn.rxindexpharmapos.domain.model.Sale
import com.tn.rxindexpharmapos.domain.model.SubStatus
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import standin.StandInServer
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertTrue

/** The server-facing parts against the stand-in server, each computer wired as di/AppModule.kt wires it. */
class ServerJobsTest {
    /**
     * Saved before any Pc changes user.home, so close() can put it back.
     */
    private val home = System.getProperty("user.home")
    /**
     * Access tokens live 2 s on this server, which lets the refresh test expire a session by
     * sleeping 2.1 s.
     */
    private val server = StandInServer(accessTtlMs = 2_000).start()
    /**
     * Every database a Pc creates is added here, so close() can close all of them, one or two per
     * test.
     */
    private val open = mutableListOf<RxPosDatabase>()

    /**
     * Runs after the property initializers above have started the server, so its port is known
     * before any Pc builds a client.
     */
    init { AppConfig.setBaseUrl("http://localhost:${server.port}") }

    @AfterTest fun close() {
        open.forEach { it.close() }
        server.stop()
        System.setProperty("user.home", home)
    }

    /** One computer: its own data folder, token store and clients. */
    private inner class Pc {
        val tokens = AuthTokenStore(InMemoryTokenStorage())
        val guard = ApiGuard(tokens)
        val client = createHttpClient(tokens)
        /**
         * user.home is pointed at a new temp folder just before createRxPosDatabase(), and the
         * tests rely on this to give each Pc its own data folder. setProperty returns the old
         * value, which let throws away.
         */
        val db = System.setProperty("user.home", Files.createTempDirectory("rxpos").toString()).let { createRxPosDatabase() }.also { open += it }
        val auth = RemoteAuthRepository(AuthApi(client, guard), tokens, db)
        val drugDb = DrugDbSync(DrugDbApi(client, guard), db)
        val engine = SyncEngine(SyncApi(client, guard), db, drugDb)
        val billing = RemoteBillingRepository(SubscriptionApi(client, guard), MeApi(client, guard), db)
        val team = RemoteTeamRequestRepository(TeamRequestApi(client, guard))
        /**
         * Set after auth exists. The guard calls it when a call meets an expired session, which
         * the refresh test checks.
         */
        init { guard.refresher = { auth.refresh() } }

        /**
         * On this server the OTP request's success data is the code itself, so tests can sign in
         * with no SMS. A failed request makes the cast throw. The purpose is "SIGNUP" or "LOGIN".
         */
        suspend fun code(phone: String, purpose: String) = (auth.requestOtp(phone, purpose) as ApiResult.Success).data!!
        suspend fun signUp(phone: String = "01712345678") =
            auth.signup(phone, code(phone, "SIGNUP"), ShopSignupDto("Rx Corner", "Rahim", "Dhaka", phone, null))
        suspend fun signIn(phone: String = "01712345678") = auth.login(phone, code(phone, "LOGIN"))
    }

    @Test fun `a shop signs up with an OTP, signs in again, and a wrong code or a taken number is refused`() = runBlocking {
        val pc = Pc()
        assertEquals(ApiResult.Success(Unit), pc.signUp())
        assertEquals("Rx Corner", pc.db.shopDao().get()!!.name)
        // The first computer of a new shop gets the letter A. The sale test expects B for the
        // second.
        assertEquals("A", pc.db.metaDao().get("pc_letter"))
        val taken = pc.signUp() as ApiResult.Failure
        assertEquals(409, (taken.error as AppError.Server).code)
        // Asks for a live LOGIN code first, so "000000" is refused as a wrong code, not as a
        // missing one.
        pc.code("01712345678", "LOGIN")
        assertIs<AppError.Validation>((pc.auth.login("01712345678", "000000") as ApiResult.Failure).error)
        assertEquals(ApiResult.Success(Unit), pc.signIn())
        // An unregistered number fails with a server error even with a valid code.
        assertIs<AppError.Server>((pc.auth.login("01999999999", pc.code("01999999999", "LOGIN")) as ApiResult.Failure).error)
        pc.auth.logout()
        assertFalse(pc.tokens.isLoggedIn.value)
    }

    @Test fun `an expired session is refreshed once and the call goes through`() = runBlocking {
        val pc = Pc()
        pc.signUp()
        val before = pc.tokens.current
        // 2.1 s is past the 2 s token life, so the next call succeeds only if the guard refreshed
        // the session, and the stored token then differs.
        Thread.sleep(2_100)
        assertIs<ApiResult.Success<*>>(pc.billing.currentSubscription())
        assertTrue(pc.tokens.current != before)
    }

    @Test fun `the medicine database is downloaded, then brought up to date from the changes`() = runBlocking {
        val pc = Pc()
        pc.signUp()
        assertEquals(ApiResult.Success(Unit), pc.drugDb.initialSync())
        val count = pc.db.drugMasterDao().count()
        assertTrue(count >= 30)
        assertEquals(DrugDbSync.Phase.DONE, pc.drugDb.progress.value.phase)
        // One new row with rowVersion 0 should come down in the next delta pass, so the count
        // grows by exactly one.
        server.putDrug(DrugRowDto("0123456789abcdef0123456789abcdef", "Newmed", "5 mg", rowVersion = 0))
        assertEquals(ApiResult.Success(Unit), pc.drugDb.applyDeltas())
        assertEquals(count + 1, pc.db.drugMasterDao().count())
        // The strips version comes from the subscription. Afterwards Napa's strip holds 10 pieces.
        assertTrue(pc.drugDb.syncStrips((pc.billing.currentSubscription() as ApiResult.Success).data.stripsVersion))
        assertEquals(10, pc.db.drugStripDao().sizeOf(pc.db.drugMasterDao().search("Napa").first().id))
    }

    @Test fun `a sale made on one computer reaches the shop's other computer, which signs the first one out`() = runBlocking {
        val a = Pc()
        a.signUp()
        a.billing.currentSubscription()
        a.drugDb.initialSync()
        val catalog = RoomCatalogRepository(a.db, a.engine)
        val napa = catalog.ensureProductFromDrug(a.db.drugMasterDao().search("Napa").first().id)
        catalog.receiveStock(listOf(StockReceiptLine(napa.id, 50, "L1", "2030-01")), "Acme", "CH-1")
        // Two strips of 10 make 20 pieces. 50 received minus 20 leaves the 30 pieces that computer
        // B reads from the synced batch.
        val sold = RoomSalesRepository(a.db, a.engine).recordSale(
            Sale("", emptyList(), 24.0, 0.0, 24.0, PayMethod.CASH, ""), listOf(SaleLine(napa.id, "Napa", 2, "strip", 12.0, 20, 0.8)))
        assertTrue(a.engine.syncNow())
        // A sync that went through leaves nothing waiting in A's outbox.
        assertEquals(0, a.db.outboxDao().pending())

        val b = Pc()
        b.signIn()
        assertEquals("B", b.db.metaDao().get("pc_letter"))
        b.billing.currentSubscription()
        b.engine.syncNow()
        assertEquals(listOf(sold.no), b.db.saleDao().since(0).map { it.invoiceNo })
        assertEquals(30, b.db.batchDao().all().single().qtyPc)

        // B's sign-in pushed A out. A's next call fails as unauthorized, and A's token store
        // records the reason PC_LIMIT with a limit of 1.
        assertIs<AppError.Unauthorized>((a.billing.currentSubscription() as ApiResult.Failure).error)
        assertEquals("PC_LIMIT" to 1, a.tokens.lostReason to a.tokens.lostPcLimit)
    }

    @Test fun `a row that can't be read is skipped in a sync that goes through, and its warning stays`() = runBlocking {
        val pc = Pc()
        pc.signUp()
        // The payload carries only id and updated_at. The sync still reports success, and the skip
        // shows in lastError.
        pc.engine.enqueue("customer", "c1", payloadJson = """{"id":"c1","updated_at":1}""")
        assertTrue(pc.engine.syncNow())
        assertTrue(pc.engine.lastError.value.orEmpty().startsWith("Skipped a customer row"))
    }

    @Test fun `a missing medicine is asked for`() = runBlocking {
        val pc = Pc()
        pc.signUp()
        // The brand is sent with spaces around it, and the server stores it trimmed.
        assertEquals(ApiResult.Success(Unit), pc.team.requestMedicine("r1", " Newmed ", "5 mg", "", "newm"))
        assertEquals("Newmed", server.medicineRequests().single().brand)
    }

    @Test fun `a new shop is on trial, and locked once its plan has ended`() = runBlocking {
        val pc = Pc()
        pc.signUp()
        val sub = (pc.billing.currentSubscription() as ApiResult.Success).data
        assertEquals(SubStatus.TRIAL to true, sub.status to sub.trial)
        assertFalse(planView(sub, System.currentTimeMillis())!!.locked)
        // The plan is marked EXPIRED with an end one second in the past. planView then locks, and
        // lastKnown returns the stored EXPIRED status.
        server.setStatus("01712345678", "EXPIRED", System.currentTimeMillis() - 1000)
        val ended = (pc.billing.currentSubscription() as ApiResult.Success).data
        assertTrue(planView(ended, System.currentTimeMillis())!!.locked)
        assertEquals(SubStatus.EXPIRED, pc.billing.lastKnown()!!.status)
    }
}
