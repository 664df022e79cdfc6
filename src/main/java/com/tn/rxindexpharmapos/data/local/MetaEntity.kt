package com.tn.rxindexpharmapos.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/** One local setting: a key and its text value. */
@Entity(tableName = "meta")
data class MetaEntity(
    @PrimaryKey val key: String,
    val value: String,
)
