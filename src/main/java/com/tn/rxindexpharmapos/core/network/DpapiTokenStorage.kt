/*
 * Keeps the token pair in one encrypted file under the local app data folder, or under the home
 * directory when LOCALAPPDATA is unset or blank. Any failure in load, save or clear is swallowed,
 * so load returns an empty pair and writes are simply skipped.
 */
package com.tn.rxindexpharmapos.core.network

import com.sun.jna.platform.win32.Crypt32Util

import java.io.File

/**
 * Persists tokens with Windows DPAPI (data encrypted to the current Windows user, so it cannot be
 * read by another account).
 */
internal class DpapiTokenStorage : TokenStorage {

    private val file: File by lazy {
        val base = System.getenv("LOCALAPPDATA")?.ifBlank { null } ?: System.getProperty("user.home")
        // mkdirs runs only on the first access to file, once per instance.
        val dir = File(base, "rxIndexPharmaPos").apply { mkdirs() }
        File(dir, "session.bin")
    }

    override fun load(): PersistedTokens = try {
        if (!file.exists()) PersistedTokens(null, null)
        else decode(Crypt32Util.cryptUnprotectData(file.readBytes()).decodeToString())
    } catch (_: Throwable) {
        PersistedTokens(null, null)
    }

    override fun save(access: String, refresh: String?) {
        try {
            // The whole file is rewritten on each save, so the last save wins.
            file.writeBytes(Crypt32Util.cryptProtectData(encode(access, refresh).encodeToByteArray()))
        } catch (_: Throwable) {
        }
    }

    override fun clear() {
        try {
            if (file.exists()) file.delete()
        } catch (_: Throwable) {
        }
    }
}
