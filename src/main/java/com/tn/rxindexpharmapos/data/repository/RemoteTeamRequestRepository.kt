package com.tn.rxindexpharmapos.data.repository

import com.tn.rxindexpharmapos.core.network.ApiResult
import com.tn.rxindexpharmapos.data.dto.FeedbackDto
import com.tn.rxindexpharmapos.data.dto.MedicineRequestDto
import com.tn.rxindexpharmapos.data.remote.TeamRequestApi

/**
 * Sends team requests to the server. Inputs are trimmed here and [term] is cut
 * to 80 chars; a success is reduced to [Unit], a failure is passed through.
 */
class RemoteTeamRequestRepository(
    private val api: TeamRequestApi,
) : TeamRequestRepository {

    /**
     * id is sent unchanged and the other fields are trimmed. term is trimmed before take(80), so
     * spaces at either end don't count against the limit. A 90-char term with 5 spaces on each
     * side keeps all 80 inner chars. A failure is returned as it came.
     */
    override suspend fun requestMedicine(
        id: String, brand: String, strength: String, maker: String, term: String,
    ): ApiResult<Unit> = when (
        val r = api.medicine(
            MedicineRequestDto(
                id = id,
                brand = brand.trim(),
                strength = strength.trim(),
                maker = maker.trim(),
                term = term.trim().take(80),
            ),
        )
    ) {
        is ApiResult.Success -> ApiResult.Success(Unit)
        is ApiResult.Failure -> r
    }

    // Price list error report, sent as "price" feedback.
    override suspend fun reportListError(id: String, message: String): ApiResult<Unit> =
        when (val r = api.feedback(FeedbackDto(id = id, type = "price", message = message.trim()))) {
            is ApiResult.Success -> ApiResult.Success(Unit)
            is ApiResult.Failure -> r
        }
}
