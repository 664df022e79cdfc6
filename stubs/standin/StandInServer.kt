// Stand-in: no server for this program can be had here, so this small program serves the API
// that data/remote calls, on a port of this machine. Sign-in is a plain stand-in (the OTP comes
// back as devCode); billing answers unpaid (a new shop is on trial, never ACTIVE; only a test's
// own call to setStatus changes that); the data services (medicine database, sync, requests,
// referral) do their work on data kept per shop.
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.tn.rxindexpharmapos.data.dto.DeviceReplyDto
import com.tn.rxindexpharmapos.data.dto.DrugDbChangesDto
import com.tn.rxindexpharmapos.data.dto.DrugDbStatusDto
import com.tn.rxindexpharmapos.data.dto.DrugDbVersionDto
import com.tn.rxindexpharmapos.data.dto.DrugRowDto
import com.tn.rxindexpharmapos.data.dto.DrugStripRowDto
import com.tn.rxindexpharmapos.data.dto.DrugStripsDto
import com.tn.rxindexpharmapos.data.dto.FeedbackDto
import com.tn.rxindexpharmapos.data.dto.LogoutRequestDto
import com.tn.rxindexpharmapos.data.dto.MeReplyDto
import com.tn.rxindexpharmapos.data.dto.MedicineRequestDto
import com.tn.rxindexpharmapos.data.dto.OtpRequestDto
import com.tn.rxindexpharmapos.data.dto.OtpRequestReplyDto
import com.tn.rxindexpharmapos.data.dto.OtpVerifyDto
import com.tn.rxindexpharmapos.data.dto.ReferralDto
import com.tn.rxindexpharmapos.data.dto.ReferredByDto
import com.tn.rxindexpharmapos.data.dto.ReferrerBodyDto
import com.tn.rxindexpharmapos.data.dto.RefreshRequestDto
import com.tn.rxindexpharmapos.data.dto.ShopDto
import com.tn.rxindexpharmapos.data.dto.SubscriptionDto
import com.tn.rxindexpharmapos.data.dto.SyncFeaturesDto
import com.tn.rxindexpharmapos.data.dto.SyncPullReplyDto
import com.tn.rxindexpharmapos.data.dto.SyncPushReplyDto
import com.tn.rxindexpharmapos.data.dto.SyncPushRequestDto
import com.tn.rxindexpharmapos.data.dto.SyncSkippedDto
import com.tn.rxindexpharmapos.data.dto.TeamRequestReplyDto
import com.tn.rxindexpharmapos.data.dto.TokenReplyDto
import com.tn.rxindexpharmapos.data.dto.UserDto
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.time.Instant
import java.util.UUID
import java.util.zip.GZIPOutputStream
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

private const val DAY_MS = 24L * 3600 * 1000

/** Days of trial a new shop gets. */
const val TRIAL_DAYS = 30

/** Computers a shop on trial may run at a time. */
const val TRIAL_PCS = 1

private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

@Serializable
class ShopRec(
    val id: String, var name: String, var ownerName: String, var address: String, var phone: String,
    var license: String, val accountPhone: String, val createdAt: Long, val trialEndsAt: Long,
    var referrerId: String? = null, var status: String? = null, var endsAt: Long? = null, var plan: String? = null,
)

@Serializable
class DeviceRec(val id: String, val shopId: String, val letter: String)

@Serializable
class SessionRec(
    var access: String, var refresh: String, val deviceId: String, val shopId: String,
    var accessExp: Long, val since: Long, var lostReason: String? = null, var lostPcLimit: Int? = null,
)

@Serializable
class RowRec(val entity: String, val id: String, var cursor: Long, var payload: JsonObject)

@Serializable
class State(
    val shops: MutableList<ShopRec> = mutableListOf(),
    val devices: MutableList<DeviceRec> = mutableListOf(),
    val sessions: MutableList<SessionRec> = mutableListOf(),
    val rows: MutableMap<String, MutableList<RowRec>> = mutableMapOf(),
    val cursors: MutableMap<String, Long> = mutableMapOf(),
    val pushReplies: MutableMap<String, String> = mutableMapOf(),
    val medicineRequests: MutableList<MedicineRequestDto> = mutableListOf(),
    val feedback: MutableList<FeedbackDto> = mutableListOf(),
)

private class Reply(val status: Int, val body: ByteArray, val headers: Map<String, String> = emptyMap())

private class Fail(val status: Int, val body: JsonObject) : Exception()

private fun fail(status: Int, message: String, reason: String? = null, pcLimit: Int? = null): Nothing =
    throw Fail(status, buildJsonObject {
        put("message", message)
        reason?.let { put("reason", it) }
        pcLimit?.let { put("pcLimit", it) }
    })

/** The stand-in server. [dataDir] holds medicines.jsonl and plans.json; [stateFile], when set, keeps the state across restarts. */
class StandInServer(
    port: Int = 0,
    private val dataDir: File = File("stubs/standin"),
    private val stateFile: File? = null,
    private val accessTtlMs: Long = 15 * 60 * 1000L,
) {
    private val http: HttpServer = HttpServer.create(InetSocketAddress("localhost", port), 0)
    private val random = SecureRandom()
    private val state: State = stateFile?.takeIf { it.exists() }?.let { json.decodeFromString(State.serializer(), it.readText()) } ?: State()
    private val drugs: MutableList<DrugRowDto> = File(dataDir, "medicines.jsonl").readLines()
        .filter { it.isNotBlank() }.map { json.decodeFromString(DrugRowDto.serializer(), it) }.toMutableList()
    private val otps = mutableMapOf<String, Pair<String, String>>()

    val port: Int get() = http.address.port

    init {
        http.createContext("/") { ex -> handle(ex) }
    }

    fun start(): StandInServer = apply { http.start() }

    fun stop() = http.stop(0)

    // ── Calls a test makes on its own ────────────────────────────────────────

    /** Sets a shop's plan status (ACTIVE / EXPIRED / TRIAL) and end; only tests call this. */
    @Synchronized
    fun setStatus(shopPhone: String, status: String, endsAt: Long?) {
        shopByPhone(shopPhone)!!.apply { this.status = status; this.endsAt = endsAt }
        save()
    }

    /** Adds or changes a medicine; it gets the next row version, so clients see it as a change. */
    @Synchronized
    fun putDrug(row: DrugRowDto) {
        drugs.removeAll { it.id == row.id }
        drugs += row.copy(rowVersion = drugVersion() + 1)
    }

    @Synchronized
    fun medicineRequests(): List<MedicineRequestDto> = state.medicineRequests.toList()

    // ── Dispatch ─────────────────────────────────────────────────────────────

    private fun handle(ex: HttpExchange) {
        val reply = try {
            synchronized(this) { route(ex.requestMethod, ex.requestURI.path, query(ex), ex) }
        } catch (f: Fail) {
            Reply(f.status, f.body.toString().toByteArray())
        } catch (e: Exception) {
            Reply(400, buildJsonObject { put("message", e.message ?: e.toString()) }.toString().toByteArray())
        }
        ex.responseHeaders.add("Content-Type", reply.headers["Content-Type"] ?: "application/json")
        reply.headers.filterKeys { it != "Content-Type" }.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
        ex.sendResponseHeaders(reply.status, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        if (reply.body.isNotEmpty()) ex.responseBody.use { it.write(reply.body) }
        ex.close()
    }

    private fun route(method: String, path: String, q: Map<String, String>, ex: HttpExchange): Reply {
        val body by lazy { ex.requestBody.readBytes().decodeToString() }
        return when ("$method $path") {
            "POST /auth/otp/request" -> ok(OtpRequestReplyDto.serializer(), requestOtp(read(OtpRequestDto.serializer(), body)))
            "POST /auth/otp/verify" -> ok(TokenReplyDto.serializer(), verify(read(OtpVerifyDto.serializer(), body)))
            "POST /auth/refresh" -> ok(TokenReplyDto.serializer(), refresh(read(RefreshRequestDto.serializer(), body).refreshToken))
            "POST /auth/logout" -> {
                state.sessions.removeAll { it.refresh == read(LogoutRequestDto.serializer(), body).refreshToken }
                save()
                Reply(204, ByteArray(0))
            }
            else -> {
                val s = session(ex)
                when ("$method $path") {
                    "GET /me" -> ok(MeReplyDto.serializer(), me(s))
                    "GET /drugdb/version" -> ok(DrugDbVersionDto.serializer(), DrugDbVersionDto(drugVersion(), drugs.size.toLong(), snapshot().size.toLong()))
                    "GET /drugdb/snapshot" -> Reply(200, snapshot(), mapOf("X-Drugdb-Version" to drugVersion().toString(), "Content-Type" to "application/gzip"))
                    "GET /drugdb/strips" -> ok(DrugStripsDto.serializer(), DrugStripsDto(drugVersion(),
                        drugs.mapNotNull { d -> d.pcsPerStrip?.let { DrugStripRowDto(d.id, it) } }))
                    "GET /drugdb/changes" -> ok(DrugDbChangesDto.serializer(), changes(q["since"]?.toLongOrNull() ?: 0L))
                    "POST /sync/push" -> Reply(200, push(s, read(SyncPushRequestDto.serializer(), body), ex.requestHeaders.getFirst("Idempotency-Key")).toByteArray())
                    "GET /sync/pull" -> ok(SyncPullReplyDto.serializer(), pull(s, q["entity"].orEmpty(), q["cursor"]?.toLongOrNull() ?: 0L, q["limit"]?.toIntOrNull() ?: 500))
                    "GET /subscription/plans" -> Reply(200, File(dataDir, "plans.json").readBytes())
                    "GET /referral" -> ok(ReferralDto.serializer(), referral(shop(s)))
                    "POST /referral" -> ok(ReferralDto.serializer(), nameReferrer(shop(s), read(ReferrerBodyDto.serializer(), body).phone))
                    "POST /app/medicine-requests" -> read(MedicineRequestDto.serializer(), body).let {
                        state.medicineRequests += it
                        save()
                        ok(TeamRequestReplyDto.serializer(), TeamRequestReplyDto(it.id, "RECEIVED"))
                    }
                    "POST /app/feedback" -> read(FeedbackDto.serializer(), body).let {
                        state.feedback += it
                        save()
                        ok(TeamRequestReplyDto.serializer(), TeamRequestReplyDto(it.id, "RECEIVED"))
                    }
                    else -> fail(404, "No such call: $method $path")
                }
            }
        }
    }

    // ── Sign-in ──────────────────────────────────────────────────────────────

    private fun requestOtp(r: OtpRequestDto): OtpRequestReplyDto {
        val code = (100000 + random.nextInt(900000)).toString()
        otps[digits(r.phone)] = code to r.purpose
        return OtpRequestReplyDto(devCode = code)
    }

    private fun verify(v: OtpVerifyDto): TokenReplyDto {
        val phone = digits(v.phone)
        val sent = otps[phone]
        if (sent == null || sent.first != v.code.trim() || sent.second != v.purpose) {
            throw Fail(422, buildJsonObject { put("message", "The code is wrong or has expired"); put("errors", buildJsonObject { put("code", "wrong") }) })
        }
        val now = System.currentTimeMillis()
        val shop = when (v.purpose) {
            "SIGNUP" -> {
                if (shopByPhone(phone) != null) fail(409, "This number already has an account")
                val dto = v.shop ?: fail(422, "The shop's details are missing")
                ShopRec(UUID.randomUUID().toString().replace("-", ""), dto.shopName, dto.ownerName.orEmpty(), dto.address.orEmpty(),
                    dto.phone, dto.license.orEmpty(), phone, now, now + TRIAL_DAYS * DAY_MS,
                    referrerId = v.referrerPhone?.let { shopByPhone(it)?.id }).also { state.shops += it }
            }
            else -> shopByPhone(phone) ?: fail(404, "No shop uses this number")
        }
        otps.remove(phone)
        val known = state.devices.firstOrNull { it.id == v.deviceId }
        if (known != null && known.shopId != shop.id) fail(409, "This computer belongs to another shop", "DEVICE_OTHER_SHOP")
        val device = known ?: DeviceRec(v.deviceId, shop.id, ('A' + state.devices.count { it.shopId == shop.id }).toString()).also { state.devices += it }
        state.sessions.removeAll { it.deviceId == device.id }
        // Over the plan's computers: the computers signed in longest ago are signed out.
        val live = state.sessions.filter { it.shopId == shop.id && it.lostReason == null }.sortedBy { it.since }
        live.dropLast(TRIAL_PCS - 1).forEach { it.lostReason = "PC_LIMIT"; it.lostPcLimit = TRIAL_PCS }
        val s = SessionRec(token(), token(), device.id, shop.id, now + accessTtlMs, now).also { state.sessions += it }
        save()
        return TokenReplyDto(s.access, s.refresh, shopDto(shop), DeviceReplyDto(device.id, device.letter))
    }

    private fun refresh(refresh: String): TokenReplyDto {
        val s = state.sessions.firstOrNull { it.refresh == refresh } ?: fail(401, "Sign in again")
        s.lostReason?.let { fail(401, "This computer was signed out", it, s.lostPcLimit) }
        s.access = token()
        s.refresh = token()
        s.accessExp = System.currentTimeMillis() + accessTtlMs
        save()
        return TokenReplyDto(s.access, s.refresh)
    }

    private fun session(ex: HttpExchange): SessionRec {
        val access = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
        val s = state.sessions.firstOrNull { it.access == access } ?: fail(401, "Sign in first")
        s.lostReason?.let { fail(401, "This computer was signed out", it, s.lostPcLimit) }
        if (s.accessExp < System.currentTimeMillis()) fail(401, "The session has expired")
        return s
    }

    // ── Shop, plan and referral ──────────────────────────────────────────────

    private fun me(s: SessionRec): MeReplyDto {
        val shop = shop(s)
        val device = state.devices.first { it.id == s.deviceId }
        val ends = shop.endsAt ?: shop.trialEndsAt
        val status = shop.status ?: if (System.currentTimeMillis() < shop.trialEndsAt) "TRIAL" else "EXPIRED"
        return MeReplyDto(
            shop = shopDto(shop),
            user = UserDto(shop.id + "-owner", "+" + shop.accountPhone, shop.ownerName, "OWNER"),
            subscription = SubscriptionDto(status, iso(ends), shop.plan),
            drugdb = DrugDbStatusDto(drugVersion(), drugs.size.toLong(), drugVersion()),
            device = DeviceReplyDto(device.id, device.letter),
            sync = SyncFeaturesDto(stockMoves = true),
        )
    }

    private fun referral(shop: ShopRec): ReferralDto {
        val referred = state.shops.filter { it.referrerId == shop.id }
        val by = state.shops.firstOrNull { it.id == shop.referrerId }
        return ReferralDto(
            code = "0" + shop.accountPhone.takeLast(10),
            referredBy = by?.let { ReferredByDto(it.name, "JOINED") },
            canName = by == null,
            joined = referred.size,
        )
    }

    private fun nameReferrer(shop: ShopRec, phone: String): ReferralDto {
        val other = shopByPhone(phone) ?: fail(422, "No shop uses this number", "REFERRER_NOT_FOUND")
        when {
            other.id == shop.id -> fail(422, "Your own shop", "SELF_REFERRAL")
            shop.referrerId != null -> fail(422, "A referrer is already set", "HAS_REFERRER")
            other.createdAt > shop.createdAt -> fail(422, "That shop joined later", "REFERRER_NEWER")
        }
        shop.referrerId = other.id
        save()
        return referral(shop)
    }

    // ── Medicine database ────────────────────────────────────────────────────

    private fun drugVersion(): Long = drugs.maxOfOrNull { it.rowVersion } ?: 0L

    private fun snapshot(): ByteArray = ByteArrayOutputStream().also { out ->
        GZIPOutputStream(out).bufferedWriter().use { w ->
            drugs.forEach { w.write(json.encodeToString(DrugRowDto.serializer(), it)); w.write("\n") }
        }
    }.toByteArray()

    private fun changes(since: Long): DrugDbChangesDto {
        val newer = drugs.filter { it.rowVersion > since }.sortedBy { it.rowVersion }
        return DrugDbChangesDto(drugVersion(), since, newer.size > 500, newer.take(500))
    }

    // ── Sync ─────────────────────────────────────────────────────────────────

    private fun push(s: SessionRec, req: SyncPushRequestDto, key: String?): String {
        val seen = key?.let { state.pushReplies["${s.shopId}|$it"] }
        if (seen != null) return seen
        val rows = state.rows.getOrPut(s.shopId) { mutableListOf() }
        val applied = mutableListOf<Long>()
        val skipped = mutableListOf<SyncSkippedDto>()
        for (item in req.batch) {
            if (item.entity == "stock_move") {
                // A move changes the batch's stock on the server; the batch goes out again to every computer.
                val batchId = item.payload["batch_id"]?.jsonPrimitive?.content
                val batch = rows.firstOrNull { it.entity == "batch" && it.id == batchId }
                if (batch == null) { skipped += SyncSkippedDto(item.seq, "UNKNOWN_BATCH"); continue }
                val qty = (batch.payload["qty_pc"]?.jsonPrimitive?.int ?: 0) + (item.payload["delta_pc"]?.jsonPrimitive?.int ?: 0)
                batch.payload = JsonObject(batch.payload + ("qty_pc" to JsonPrimitive(qty)))
                batch.cursor = nextCursor(s.shopId)
            } else {
                val row = rows.firstOrNull { it.entity == item.entity && it.id == item.entityId }
                    ?: RowRec(item.entity, item.entityId, 0, JsonObject(emptyMap())).also { rows += it }
                // Fields a computer leaves out (a batch's stock under stock moves) keep their stored value.
                row.payload = JsonObject(row.payload + item.payload)
                row.cursor = nextCursor(s.shopId)
                if (item.entity == "shop") shop(s).apply {
                    fun f(k: String) = item.payload[k]?.jsonPrimitive?.content
                    name = f("name") ?: name; ownerName = f("owner") ?: ownerName; address = f("address") ?: address
                    phone = f("phone") ?: phone; license = f("license") ?: license
                }
            }
            applied += item.seq
        }
        val reply = json.encodeToString(SyncPushReplyDto.serializer(), SyncPushReplyDto(applied, skipped, System.currentTimeMillis()))
        key?.let { state.pushReplies["${s.shopId}|$it"] = reply }
        save()
        return reply
    }

    private fun pull(s: SessionRec, entity: String, cursor: Long, limit: Int): SyncPullReplyDto {
        val newer = state.rows[s.shopId].orEmpty().filter { it.entity == entity && it.cursor > cursor }.sortedBy { it.cursor }
        val page = newer.take(limit)
        return SyncPullReplyDto(entity, page.map { it.payload }, (page.lastOrNull()?.cursor ?: cursor).toString(), newer.size > limit)
    }

    private fun nextCursor(shopId: String): Long = (state.cursors[shopId] ?: 0L).plus(1).also { state.cursors[shopId] = it }

    // ── Helpers ──────────────────────────────────────────────────────────────

    private fun shop(s: SessionRec): ShopRec = state.shops.first { it.id == s.shopId }

    private fun shopByPhone(phone: String): ShopRec? = digits(phone).takeLast(10).let { p -> state.shops.firstOrNull { it.accountPhone.takeLast(10) == p } }

    private fun shopDto(s: ShopRec) = ShopDto(s.id, s.name, s.ownerName, s.address, s.phone, s.license, iso(s.trialEndsAt))

    private fun digits(phone: String) = phone.filter { it.isDigit() }

    private fun iso(ms: Long) = Instant.ofEpochMilli(ms).toString()

    private fun token(): String = ByteArray(24).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }

    private fun <T> read(s: KSerializer<T>, body: String): T = json.decodeFromString(s, body)

    private fun <T> ok(s: KSerializer<T>, v: T) = Reply(200, json.encodeToString(s, v).toByteArray())

    private fun query(ex: HttpExchange): Map<String, String> = ex.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
        .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

    private fun save() {
        stateFile?.writeText(json.encodeToString(State.serializer(), state))
    }
}

/** `STANDIN_PORT` (default 8089) and `STANDIN_STATE` (default a file in the temp folder) set it up. */
fun main() {
    val port = System.getenv("STANDIN_PORT")?.toIntOrNull() ?: 8089
    val stateFile = File(System.getenv("STANDIN_STATE") ?: File(System.getProperty("java.io.tmpdir"), "rxpos-standin.json").path)
    StandInServer(port, stateFile = stateFile).start()
    println("Stand-in server on http://localhost:$port (state in $stateFile)")
}
