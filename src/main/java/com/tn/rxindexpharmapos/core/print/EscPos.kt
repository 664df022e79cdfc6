package com.tn.rxindexpharmapos.core.print

import kotlin.math.min

/** Paper width -> px-for-dpi + receipt wrap width in dp. */
fun thermalDots(paper: String): Int = if (paper == "58") 384 else 576
fun receiptWidthDp(paper: String): Int = when (paper) {
    "58" -> 210
    "80" -> 290
    else -> 420
}

val DRAWER_KICK = byteArrayOf(0x1B, 0x70, 0x00, 0x19, 0xFA.toByte())

/**
 * ESC/POS raster image (GS v 0) over a left-to-right 1-bit bitmap. [black] decides a
 * pixel's ink. Rows are sent in bands of at most [band] rows. Optional
 * cash-drawer kick, then feed + partial cut.
 */
fun escPosRaster(width: Int, height: Int, openDrawer: Boolean, band: Int = 128, black: (x: Int, y: Int) -> Boolean): ByteArray {
    require(width > 0 && height > 0 && band > 0)
    // Rounds up so a partial last byte still fits, e.g. width 380 needs 48 bytes.
    val rowBytes = (width + 7) / 8
    val bands = (height + band - 1) / band
    // Must equal the bytes written below, as checked at the end. Example: width 384, height 300,
    // band 128 gives 48 row bytes and 3 bands, so 2+24+14400+3+4 = 14433.
    val total = 2 + bands * 8 + rowBytes * height + (if (openDrawer) DRAWER_KICK.size else 0) + 3 + 4
    val out = ByteArray(total)
    var pos = 0
    fun put(vararg b: Int) { for (v in b) out[pos++] = v.toByte() }

    put(0x1B, 0x40) // ESC @ reset
    var y0 = 0
    while (y0 < height) {
        val rows = min(band, height - y0)
        // Width in bytes and band height are each sent as low byte, then high byte.
        put(0x1D, 0x76, 0x30, 0x00, rowBytes and 0xFF, rowBytes shr 8, rows and 0xFF, rows shr 8)
        for (y in y0 until (y0 + rows)) {
            for (bx in 0 until rowBytes) {
                var b = 0
                for (bit in 0 until 8) {
                    val x = bx * 8 + bit
                    // The leftmost pixel is the most significant bit; pad bits past width stay
                    // white.
                    if (x < width && black(x, y)) b = b or (0x80 shr bit)
                }
                out[pos++] = b.toByte()
            }
        }
        y0 += rows
    }
    if (openDrawer) for (x in DRAWER_KICK) out[pos++] = x
    put(0x1B, 0x64, 0x04) // ESC d 4 feed
    put(0x1D, 0x56, 0x42, 0x00) // GS V 66 partial cut
    check(pos == out.size)
    return out
}

fun escPosDrawerKick(): ByteArray = byteArrayOf(0x1B, 0x40) + DRAWER_KICK
