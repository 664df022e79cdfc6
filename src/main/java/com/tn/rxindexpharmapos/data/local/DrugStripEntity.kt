/*
 * Room row for the drug_strip table, holding one strip_pc integer per drug_id primary key.
 */
package com.tn.rxindexpharmapos.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "drug_strip")
data class DrugStripEntity(
    @PrimaryKey @ColumnInfo(name = "drug_id") val drugId: String,
    @ColumnInfo(name = "strip_pc") val stripPc: Int
)
