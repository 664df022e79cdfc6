package com.tn.rxindexpharmapos.data.local

import com.tn.rxindexpharmapos.core.util.Ulid

/** The device's persistent ID — generated once, then reused from the meta table. */
suspend fun RxPosDatabase.deviceId(): String {
    val dao = metaDao()
    dao.get("device_id")?.let { return it }
    // Re-read rather than return the generated ULID, so every caller gets the stored value.
    dao.putIfAbsent(MetaEntity("device_id", Ulid.new()))
    return checkNotNull(dao.get("device_id"))
}
