/*
 * Carries a drug's id, paisa MRP and pack counts, bound by column names matching drug_master's.
 */
package com.tn.rxindexpharmapos.data.local

import androidx.room.ColumnInfo

data class DrugMrp(
    val id: String,
    @ColumnInfo(name = "mrp_paisa") val mrpPaisa: Long?,
    @ColumnInfo(name = "pcs_per_strip") val pcsPerStrip: Int? = null,
    @ColumnInfo(name = "strips_per_box") val stripsPerBox: Int? = null
)
