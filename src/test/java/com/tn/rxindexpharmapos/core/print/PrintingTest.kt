/*
 * Tests the thermal receipt path: it refuses printers unsuited to receipts, decides which pixels
 * count as ink, renders a Compose receipt to an image, and turns that image into an ESC/POS byte
 * stream. The rendered image feeds escPosRaster through isInk on each pixel. The test then checks
 * the fixed header and the closing bytes exactly, and requires some non-zero raster data between
 * them. The last test confirms that the bundled fonts and logo load from the class path.
 */
package com.tn.rxindexpharmapos.core.print

import androidx.compose.foundation.layout.Column
import androidx.compose.ui.text.font.FontWeight
import com.tn.rxindexpharmapos.resources.Res
import com.tn.rxindexpharmapos.ui.components.Txt
import java.io.ByteArrayInputStream
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.jetbrains.skia.Data
import org.jetbrains.skia.FontMgr
import kotlin.test.Test
import kotlin.test.assertContentEquals
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue

class PrintingTest {
    @Test fun `virtual and page printers are refused for thermal receipts, receipt printers pass`() {
        // A printer whose name marks it as virtual is refused whether or not its width is known.
        // In the second case a narrow width does not save it either.
        assertNotNull(thermalRefusal("Microsoft Print to PDF", null))
        assertNotNull(thermalRefusal("pdf 80mm", 80f))
        assertNotNull(thermalRefusal("HP LaserJet", 210f))
        // A receipt-style name passes even with a page-wide width. A page-printer name passes when
        // its width is unknown and is refused only once its width is page-wide.
        assertNull(thermalRefusal("POS-80", 210f))
        assertNull(thermalRefusal("HP LaserJet", null))
    }

    @Test fun `only opaque dark pixels are ink`() {
        assertTrue(isInk(0xFF000000.toInt()))
        assertFalse(isInk(0xFFFFFFFF.toInt()))
        // Getting a pixel's color from the image gives an ARGB value. This one has dark color
        // channels but low alpha, so it is not ink. The next one is opaque but not pure black, and
        // it still counts as ink.
        assertFalse(isInk(0x40000000))
        assertTrue(isInk(0xFF0B6E4F.toInt()))
    }

    @Test fun `a rendered receipt becomes an ESC-POS raster with feed and cut`() {
        val image = renderReceipt("58") {
            Column { Txt("ফার্মাবন্ধু", weight = FontWeight.Bold); Txt("Napa 500mg  ৳120") }
        }
        // The "58" setting renders the receipt 384 pixels wide. The header bytes checked next
        // depend on this width.
        assertEquals(384, image.width)
        val bytes = escPosRaster(image.width, image.height, openDrawer = true) { x, y -> isInk(image.getRGB(x, y)) }
        assertContentEquals(byteArrayOf(0x1B, 0x40, 0x1D, 0x76, 0x30, 0x00, 48, 0), bytes.copyOfRange(0, 8))
        assertContentEquals(DRAWER_KICK + byteArrayOf(0x1B, 0x64, 0x04, 0x1D, 0x56, 0x42, 0x00), bytes.copyOfRange(bytes.size - 12, bytes.size))
        // Skips the header and the 12 closing bytes, then requires at least one set byte, so the
        // rendered text really produced ink.
        assertTrue(bytes.copyOfRange(10, bytes.size - 12).any { it != 0.toByte() })
        assertContentEquals(byteArrayOf(0x1B, 0x40, 0x1B, 0x70, 0x00, 0x19, 0xFA.toByte()), escPosDrawerKick())
    }

    @Test fun `the fonts and the logo load from the class path where the code asks for them`() = runBlocking {
        listOf("font/solaimanlipi.ttf", "font/balooda2_variable.ttf", "font/inter_variable.ttf").forEach { path ->
            val bytes = javaClass.classLoader.getResourceAsStream(path)!!.readBytes()
            // Each font must parse into a Skia typeface, not just exist as bytes. The path is
            // given as the failure message.
            assertNotNull(FontMgr.default.makeFromData(Data.makeFromBytes(bytes)), path)
        }
        val logo = ImageIO.read(ByteArrayInputStream(Res.readBytes("drawable/pharmabondhu_logo.png")))
        assertTrue(logo.width > 0)
    }
}
