package com.tn.rxindexpharmapos.domain.model

// One return-list line. `name`/`price`/`unit` describe the original sale line;
// `noReceipt` lines have no sale item id.
data class RetLine(
    val key: String,
    val saleId: String?,
    val saleItemId: String?,          // null → noReceipt
    val productId: String?,
    val name: String,
    val qty: Int,
    val unit: PosUnit,
    val price: Double,                // per original unit
    val buyTkPc: Double,              // buy cost per base piece
    val cond: RetCond = RetCond.RESELL,
    val batch: String? = null,
    val maxQty: Int = Int.MAX_VALUE,  // quantity cap
    val stripPc: Int = 10,
    val boxPc: Int = 0,               // 0 → stripPc × 10
) {
    /**
     * Only saleItemId decides this. saleId and productId are independent, so a noReceipt line may
     * still carry a sale id or product id.
     */
    val noReceipt: Boolean get() = saleItemId == null

    // Piece factor of the original sale unit:
    // pc→1, strip→stripPc, box→boxPc (fallback stripPc×10).
    val unitPieces: Int get() =
        unit.pieces(stripPc, if (boxPc > 0) boxPc else stripPc * 10)
}
