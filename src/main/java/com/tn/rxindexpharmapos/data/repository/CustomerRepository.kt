package com.tn.rxindexpharmapos.data.repository

import com.tn.rxindexpharmapos.domain.model.Customer

/**
 * Local customer mutations.
 */
interface CustomerRepository {
    /** One-shot snapshot of the customers. */
    suspend fun customers(): List<Customer>

    /** Records a payment of [amountTk] against a customer's due. */
    suspend fun collectDue(customerId: String, amountTk: Int, note: String)

    /** Adds a new customer with an opening due; returns the new id. */
    suspend fun addCustomer(name: String, phone: String, openingDueTk: Int): String

    /** Changes a customer's name and phone. */
    suspend fun editCustomer(id: String, name: String, phone: String)
}
