package com.tn.rxindexpharmapos.data.repository

import com.tn.rxindexpharmapos.core.network.ApiResult
import com.tn.rxindexpharmapos.core.network.appJson
import com.tn.rxindexpharmapos.data.dto.MeReplyDto
import com.tn.rxindexpharmapos.data.local.MetaEntity
import com.tn.rxindexpharmapos.data.local.RxPosDatabase
import com.tn.rxindexpharmapos.data.remote.MeApi
import com.tn.rxindexpharmapos.data.remote.SubscriptionApi
import com.tn.rxindexpharmapos.domain.Referral
import com.tn.rxindexpharmapos.domain.model.BillingCycle
import com.tn.rxindexpharmapos.domain.model.BillingPlan
import com.tn.rxindexpharmapos.domain.model.Subscription

/**
 * The real [BillingRepository] — asks the server for the current subscription,
 * the plans and the referral, and caches the last-seen plan so it can still be
 * read offline.
 *
 * We also keep the couple of server facts the rest of the app needs offline
 * (the machine letter, the stock-move permission and the shop id) each time a
 * fresh `/me` lands.
 */
class RemoteBillingRepository(
    private val subscriptionApi: SubscriptionApi,
    private val meApi: MeApi,
    private val db: RxPosDatabase,
) : BillingRepository {

    override suspend fun currentSubscription(): ApiResult<Subscription> =
        when (val r = meApi.me()) {
            is ApiResult.Success -> {
                val sub = toDomain(r.data)
                // The last-known plan lives in the `meta` K/V store.
                runCatching { db.metaDao().put(MetaEntity("plan", appJson.encodeToString(KeptPlan.serializer(), KeptPlan(sub)))) }
                // Cache writes are wrapped so a database error never turns a successful /me into a
                // failure; the fetched subscription is still returned.
                runCatching { keepServerFacts(r.data) }
                ApiResult.Success(sub)
            }
            is ApiResult.Failure -> r
        }

    /** Each `/me` is the freshest word from the server, so keep the few facts
     *  the app depends on while we're offline right there. */
    private suspend fun keepServerFacts(me: MeReplyDto) {
        val meta = db.metaDao()
        // A missing or blank letter leaves any stored letter untouched.
        me.device?.letter?.takeIf { it.isNotBlank() }?.let { meta.put(MetaEntity("pc_letter", it)) }
        // Always written, so a server that drops or denies the permission overwrites an earlier
        // "1" with "0"; a missing sync block also counts as "0".
        meta.put(MetaEntity("stock_moves", if (me.sync?.stockMoves == true) "1" else "0"))
        // shop id — written only when none is stored yet.
        if (meta.get("shop_id") == null) me.shop?.id?.let { meta.put(MetaEntity("shop_id", it)) }
    }

    /**
     * A missing row, a database error or a cached value that no longer decodes all yield null
     * rather than throwing.
     */
    override suspend fun lastKnown(): Subscription? = runCatching {
        db.metaDao().get("plan")?.let { appJson.decodeFromString(KeptPlan.serializer(), it).toDomain() }
    }.getOrNull()

    override suspend fun forget() {
        // Errors are ignored, so a failed delete leaves the old plan readable through lastKnown.
        runCatching { db.metaDao().delete("plan") }
    }

    override suspend fun referral(): ApiResult<Referral> =
        when (val r = subscriptionApi.referral()) {
            is ApiResult.Success -> ApiResult.Success(toDomain(r.data))
            is ApiResult.Failure -> r
        }

    override suspend fun nameReferrer(phone: String): ApiResult<Referral> =
        when (val r = subscriptionApi.nameReferrer(phone)) {
            is ApiResult.Success -> ApiResult.Success(toDomain(r.data))
            is ApiResult.Failure -> r
        }

    override suspend fun plans(): ApiResult<List<BillingPlan>> =
        when (val r = subscriptionApi.plans()) {
            is ApiResult.Success -> {
                val p = r.data
                // Paisa become whole units by integer division, dropping the remainder: 12999
                // paisa gives 129, and 50 paisa gives 0. This applies to cycle amounts, the
                // per-bill rate and the headline price. A plan with amountPaisa 0 and no cycles
                // gets price 0, not null.
                ApiResult.Success(
                    p.plans.map { plan ->
                        BillingPlan(
                            id = plan.id,
                            name = plan.name,
                            description = plan.description.orEmpty(),
                            cycles = plan.cycles.map { c -> BillingCycle(c.cycle, (c.amountPaisa / 100L).toInt(), c.days) },
                            // USAGE plan (bill-capped) — the bill cap + per-bill rate; null when there is no usage block.
                            usagePerBills = plan.usage?.perBills,
                            usageTk = plan.usage?.pricePaisa?.let { (it / 100L).toInt() },
                            website = plan.website,
                            websiteLive = p.website.live,
                            available = plan.available,
                            comingSoon = plan.comingSoon,
                            nameBn = plan.nameBn,
                            features = plan.features,
                            featuresEn = plan.featuresEn,
                            months = plan.months,
                            amountTk = when {
                                // No headline price when the plan is unpriced but sold through its cycles.
                                plan.amountPaisa <= 0L && plan.cycles.isNotEmpty() -> null
                                else -> (plan.amountPaisa / 100L).toInt()
                            },
                            maxPcs = plan.maxPcs,
                        )
                    }
                )
            }
            is ApiResult.Failure -> r
        }
}
