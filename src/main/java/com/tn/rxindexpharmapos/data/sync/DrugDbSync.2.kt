package com.tn.rxindexpharmapos.data.sync

import com.tn.rxindexpharmapos.data.dto.DrugRowDto
import com.tn.rxindexpharmapos.data.local.DrugMasterEntity

/** Maps a fetched drug row to its local entity; missing text fields become empty strings. */
private fun DrugRowDto.toEntity() = DrugMasterEntity(
    id = id,
    brand = brand,
    strength = strength ?: "",
    generic = generic ?: "",
    maker = maker ?: "",
    form = form ?: "",
    packSize = packSize ?: "",
    mrpPaisa = mrpPaisa,
    pcsPerStrip = pcsPerStrip,
    stripsPerBox = stripsPerBox,
    popularity = popularity?.toInt() ?: 0,
    isActive = isActive,
    rowVersion = rowVersion,
)
