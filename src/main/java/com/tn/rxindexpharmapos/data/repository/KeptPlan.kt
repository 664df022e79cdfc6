/*
 * Converts a Subscription to and from a serializable snapshot, with the status stored as a name
 * string and the other fields copied unchanged.
 */
package com.tn.rxindexpharmapos.data.repository

import com.tn.rxindexpharmapos.domain.model.SubStatus
import com.tn.rxindexpharmapos.domain.model.Subscription
import kotlinx.serialization.Serializable

/** Serializable snapshot of a [Subscription]. */
@Serializable internal data class KeptPlan(
    val status: String, val plan: String? = null, val endsAt: String? = null,
    val accountPhone: String? = null, val trial: Boolean = false,
) {
    /**
     * Stores the status as its enum constant name.
     */
    constructor(s: Subscription) : this(s.status.name, s.plan, s.endsAt, s.accountPhone, s.trial)
    /**
     * Turns the stored name back into a status through SubStatus.of.
     */
    fun toDomain() = Subscription(status = SubStatus.of(status), plan = plan, endsAt = endsAt,
        accountPhone = accountPhone, trial = trial)
}
