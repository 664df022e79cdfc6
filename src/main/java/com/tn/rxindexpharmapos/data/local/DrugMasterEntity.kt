/*
 * Maps each drug to one drug_master row in Room, renaming camelCase fields to snake_case columns
 * through @ColumnInfo.
 */
package com.tn.rxindexpharmapos.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Local drug-master row. `id` is the database PK; brand and generic are indexed
 * for local search.
 */
@Entity(
    tableName = "drug_master",
    indices = [Index("brand"), Index("generic")]
)
/**
 * MRP is kept in whole paisa and is null when unknown rather than zero; isActive is an Int flag
 * defaulting to 1, and rowVersion has no default, so every caller must supply it.
 */
data class DrugMasterEntity(
    @PrimaryKey val id: String,
    val brand: String,
    val strength: String = "",
    val generic: String = "",
    val maker: String = "",
    val form: String = "",
    @ColumnInfo(name = "pack_size") val packSize: String = "",
    @ColumnInfo(name = "mrp_paisa") val mrpPaisa: Long? = null,
    @ColumnInfo(name = "pcs_per_strip") val pcsPerStrip: Int? = null,
    @ColumnInfo(name = "strips_per_box") val stripsPerBox: Int? = null,
    val popularity: Int = 0,
    @ColumnInfo(name = "is_active") val isActive: Int = 1,
    @ColumnInfo(name = "row_version") val rowVersion: Long
)
