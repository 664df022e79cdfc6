package com.tn.rxindexpharmapos.data.remote

/** A downloaded snapshot's version and byte count. */
data class SnapshotDownload(
    val version: Long,
    val bytes: Long,
)
