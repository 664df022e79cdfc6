package com.tn.rxindexpharmapos.core.print

import androidx.compose.runtime.Composable
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.unit.Density
import com.tn.rxindexpharmapos.domain.tr
import com.tn.rxindexpharmapos.domain.userError
import com.tn.rxindexpharmapos.ui.theme.PharmaPosTheme
import java.awt.Graphics2D
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.awt.print.Printable
import java.awt.print.PrinterJob
import java.io.ByteArrayInputStream
import javax.imageio.ImageIO
import javax.print.DocFlavor
import javax.print.PrintException
import javax.print.PrintService
import javax.print.PrintServiceLookup
import javax.print.SimpleDoc
import javax.print.attribute.HashPrintRequestAttributeSet
import javax.print.attribute.standard.JobName
import javax.print.attribute.standard.Media
import javax.print.attribute.standard.MediaSize
import javax.print.attribute.standard.MediaSizeName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.skia.EncodedImageFormat

/** Names of all print services the OS reports; empty when the lookup fails. */
suspend fun installedPrinters(): List<String> = withContext(Dispatchers.IO) {
    runCatching {
        PrintServiceLookup.lookupPrintServices(null, null).map { it.name }
    }.getOrElse { emptyList() }
}

/** Render width in pixels for A5 paper; thermal widths come from [thermalDots]. */
private const val A5_PX = 1240

/** Height of the off-screen scene; the drawn receipt is cropped to its content. */
private const val MAX_HEIGHT_PX = 9000

/** Name fragments that mark a printer as a receipt printer. */
private val RECEIPT_HINTS = listOf(
    "pos", "xp-", "xprinter", "thermal", "receipt", "tm-t", "tm-m", "text only",
    "rongta", "gprinter", "58mm", "80mm",
)

/** Name fragments that mark a printer as virtual (no paper comes out). */
private val VIRTUAL_HINTS = listOf("onenote", "pdf", "xps", "fax")

/** Labels the job in the OS spooler. */
private const val RECEIPT_JOB_NAME = "ফার্মাবন্ধু PharmaBondhu receipt"

/**
 * Renders the receipt off-screen and prints it: as an A5 page, or as an ESC/POS raster
 * for thermal paper.
 *
 * [openDrawer] asks the raster job to also kick the cash drawer.
 */
suspend fun sendToPrinter(
    printer: String,
    paper: String,
    openDrawer: Boolean,
    content: @Composable () -> Unit,
) {
    val service = withContext(Dispatchers.IO) {
        // The printer is checked before rendering, so a wrong printer or paper choice fails before
        // the costly off-screen draw.
        findService(printer).also { if (paper != "a5") checkThermal(it) }
    }
    val image = withContext(Dispatchers.Default) {
        renderReceipt(paper, content)
    }
    withContext(Dispatchers.IO) {
        if (paper == "a5") {
            printPage(service, image)
        } else {
            printRaw(
                service,
                escPosRaster(
                    image.width,
                    image.height,
                    openDrawer,
                ) { x, y -> isInk(image.getRGB(x, y)) },
            )
        }
    }
}

/** Opens the cash drawer through the thermal printer. */
suspend fun kickDrawer(printer: String) {
    withContext(Dispatchers.IO) {
        val service = findService(printer)
        checkThermal(service)
        printRaw(service, escPosDrawerKick())
    }
}

/** Warning for the pre-print dialog — null when nothing is known. */
suspend fun printerIssue(printer: String, paper: String): String? =
    withContext(Dispatchers.IO) {
        // A5 goes through the normal page path, so any printer is accepted without a warning.
        if (paper == "a5") return@withContext null
        val service = runCatching {
            PrintServiceLookup.lookupPrintServices(null, null).firstOrNull { it.name == printer }
        }.getOrNull() ?: return@withContext null
        // Only the message of checkThermal's failure is shown; a failed lookup or a missing
        // printer gives null, so the dialog stays silent.
        runCatching { checkThermal(service) }.exceptionOrNull()?.message
    }

/** True for a mostly opaque pixel dark enough to print as a dot. */
internal fun isInk(argb: Int): Boolean =
    (argb ushr 24) >= 128 &&
        (((argb shr 16) and 0xff) * 299 +
            ((argb shr 8) and 0xff) * 587 +
            (argb and 0xff) * 114) < 160_000

/** Drawn off-screen at the paper's pixel width, then cropped below the last drawn row. */
@OptIn(ExperimentalComposeUiApi::class)
fun renderReceipt(paper: String, content: @Composable () -> Unit): BufferedImage {
    // The density maps the receipt's dp width onto the paper's pixel width, so the same layout
    // fills A5 and thermal paper alike.
    val px = if (paper == "a5") A5_PX else thermalDots(paper)
    val scene = ImageComposeScene(
        width = px,
        height = MAX_HEIGHT_PX,
        density = Density(px.toFloat() / receiptWidthDp(paper)),
    ) { PharmaPosTheme { content() } }
    // Render once to settle layout, then capture the second frame.
    val bytes = try {
        scene.render()
        // The first frame only settles layout. A null from PNG encoding throws
        // NullPointerException here.
        scene.render().encodeToData(EncodedImageFormat.PNG)!!.bytes
    } finally {
        // The scene is closed even when rendering or encoding throws.
        scene.close()
    }
    val full = ImageIO.read(ByteArrayInputStream(bytes))
    // The spare height exists only while drawing: keep from the top to the bottom-most drawn row.
    val bottom = (full.height - 1 downTo 0).firstOrNull { y ->
        (0 until full.width).any { x -> (full.getRGB(x, y) ushr 24) != 0 }
    }
    // bottom is null when every row is fully transparent. A hit at row 812 keeps 813 rows, rows 0
    // to 812.
    return bottom?.let { full.getSubimage(0, 0, full.width, it + 1) }
        ?: userError("রসিদ আঁকা যায়নি", "The receipt could not be drawn")
}

private fun findService(name: String): PrintService =
    PrintServiceLookup.lookupPrintServices(null, null).firstOrNull { it.name == name }
        ?: userError(
            "প্রিন্টার \"$name\" পাওয়া যাচ্ছে না — চালু ও সংযুক্ত আছে কি না দেখুন, " +
                "বা সেটিংসে আবার বাছুন",
            "Printer \"$name\" not found — check it is on and connected, " +
                "or choose it again in Settings",
        )

/** Refuses printers that cannot take a raw thermal receipt. */
private fun checkThermal(service: PrintService) {
    // A refusal message is thrown as IllegalStateException; the flavor check below runs only when
    // the name and width pass.
    thermalRefusal(service.name, defaultPaperWidthMm(service))?.let(::error)
    if (!service.isDocFlavorSupported(DocFlavor.BYTE_ARRAY.AUTOSENSE)) userError(
        "\"${service.name}\" সরাসরি (ESC/POS) প্রিন্ট নেয় না — থার্মাল প্রিন্টার দিন, " +
            "বা কাগজের মাপ A5 বাছুন",
        "\"${service.name}\" does not take direct (ESC/POS) printing — " +
            "use a thermal printer, or choose paper size A5",
    )
}

/**
 * Why a printer should not get a thermal receipt:
 * - its name marks it as a virtual printer;
 * - no receipt hint in its name and a default page at least 100 mm wide.
 * Null when neither applies.
 */
internal fun thermalRefusal(name: String, paperWidthMm: Float?): String? {
    val n = name.lowercase()
    return when {
        // Virtual hints are tested first, so a name that matches both lists, like "pdf 80mm", is
        // still refused as virtual.
        VIRTUAL_HINTS.any { n.contains(it) } -> tr(
            "\"$name\" আসল প্রিন্টার নয় — থার্মাল POS প্রিন্টার বাছুন",
            "\"$name\" is not a real printer — choose a thermal POS printer",
        )
        // An unknown width never refuses. A 210 mm A4 default is refused unless the name has a
        // receipt hint; "POS-80" with an A4 default passes.
        RECEIPT_HINTS.none { n.contains(it) } && paperWidthMm != null && paperWidthMm >= 100f -> tr(
            "\"$name\" সাধারণ কাগজের প্রিন্টার — এতে থার্মাল রসিদ যায় না। কাগজের মাপ A5 " +
                "বাছুন, অথবা থার্মাল প্রিন্টার হলে তার ড্রাইভারে কাগজ 58/80mm করুন",
            "\"$name\" is an ordinary paper printer — a thermal receipt cannot go to it. " +
                "Choose paper size A5, or if it is a thermal printer set its driver's " +
                "paper to 58/80mm",
        )
        else -> null
    }
}

/** The printer's default page width, in mm — null when the driver does not say. */
fun defaultPaperWidthMm(service: PrintService): Float? = runCatching {
    (service.getDefaultAttributeValue(Media::class.java) as? MediaSizeName)
        ?.let { MediaSize.getMediaSizeForName(it) }?.getX(MediaSize.MM)
}.getOrNull()

/** Sends raw bytes to the spooler as an AUTOSENSE document. */
private fun printRaw(service: PrintService, bytes: ByteArray) {
    val flavor = DocFlavor.BYTE_ARRAY.AUTOSENSE
    try {
        val attrs = HashPrintRequestAttributeSet()
        attrs.add(JobName(RECEIPT_JOB_NAME, null))
        // Only PrintException becomes a user message; any other exception from the spooler
        // propagates unchanged.
        service.createPrintJob().print(SimpleDoc(bytes, flavor, null), attrs)
    } catch (e: PrintException) {
        userError(
            "প্রিন্টার কাজটি নেয়নি — ${e.message ?: "অজানা কারণ"}",
            "The printer did not take the job — ${e.message ?: "unknown reason"}",
        )
    }
}

/**
 * Prints the image as a single page scaled to fit the imageable area, with ISO A5
 * requested for the job.
 */
private fun printPage(service: PrintService, image: BufferedImage) {
    val job = PrinterJob.getPrinterJob()
    job.setPrintService(service)
    job.setJobName(RECEIPT_JOB_NAME)
    job.setPrintable { g, page, index ->
        if (index > 0) return@setPrintable Printable.NO_SUCH_PAGE
        val g2 = g as Graphics2D
        g2.setRenderingHint(
            RenderingHints.KEY_INTERPOLATION,
            RenderingHints.VALUE_INTERPOLATION_BICUBIC,
        )
        // Moving the origin to the imageable corner keeps the image clear of the printer's
        // hardware margins.
        g2.translate(page.imageableX, page.imageableY)
        // Taking the smaller ratio keeps the aspect ratio. For example, a 400 pt imageable width
        // and a 1240 px image give a scale of about 0.32, if the height allows it.
        val scale = minOf(
            page.imageableWidth / image.width,
            page.imageableHeight / image.height,
        )
        g2.drawImage(
            image, 0, 0,
            (image.width * scale).toInt(), (image.height * scale).toInt(), null,
        )
        Printable.PAGE_EXISTS
    }
    try {
        val attrs = HashPrintRequestAttributeSet()
        attrs.add(MediaSizeName.ISO_A5)
        job.print(attrs)
    } catch (e: Exception) {
        userError(
            "প্রিন্টার কাজটি নেয়নি — ${e.message ?: "অজানা কারণ"}",
            "The printer did not take the job — ${e.message ?: "unknown reason"}",
        )
    }
}
