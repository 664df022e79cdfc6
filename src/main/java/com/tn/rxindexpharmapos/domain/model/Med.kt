package com.tn.rxindexpharmapos.domain.model

// ── Stock / medicine ───────────────────────────────────────────────────────
data class Med(
    val id: String,
    val brand: String,
    val strength: String,
    val generic: String,
    val maker: String,
    val form: String,
    val pc: Double,
    val buy: Double,
    val stock: Int,
    val vel: Int,
    val batches: List<Batch>,
    val drugId: String? = null,
    val stocked: Boolean = true,
    val mrp: Double? = null,
    val stripPc: Int = 10,                // pieces per strip
    val stripKnown: Boolean = true,
    val approvedStrip: Int? = null,
    val packPc: Int? = null,
    val oversold: List<Batch> = emptyList(),
    val lowAt: Int = 0,
    val pace: Double = 0.0,
    val boxSize: Int = 0
)
