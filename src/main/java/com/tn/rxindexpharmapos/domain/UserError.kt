package com.tn.rxindexpharmapos.domain

/**
 * Localized user-facing validation message thrown by the domain layer.
 *
 * Extends [IllegalStateException] (NOT IllegalArgumentException): a domain invariant
 * violation is a business message that is safe to show to the user.
 */
class UserError(message: String) : IllegalStateException(message)
