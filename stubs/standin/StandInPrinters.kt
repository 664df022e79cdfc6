// Stand-in: no receipt printer or cash drawer can be had here, so this javax.print lookup offers
// two printers that write every job to a file in RXPOS_PRINT_DIR (default: rxpos-prints in the
// temp folder). "POS-80 stand-in" takes raw jobs (the ESC/POS receipt raster, the drawer kick) as
// receipt-N.bin; the JDK's own PostScript stream service ("Postscript output") takes page jobs
// (A5) as page-N.ps. It is registered by stubs/printer/META-INF/services, which only the
// standin-printer profile puts on the class path.
package standin

import java.io.File
import java.io.OutputStream
import java.util.concurrent.atomic.AtomicInteger
import javax.print.Doc
import javax.print.DocFlavor
import javax.print.DocPrintJob
import javax.print.MultiDocPrintService
import javax.print.PrintService
import javax.print.PrintServiceLookup
import javax.print.ServiceUIFactory
import javax.print.StreamPrintServiceFactory
import javax.print.attribute.Attribute
import javax.print.attribute.AttributeSet
import javax.print.attribute.HashPrintJobAttributeSet
import javax.print.attribute.HashPrintServiceAttributeSet
import javax.print.attribute.PrintJobAttributeSet
import javax.print.attribute.PrintRequestAttributeSet
import javax.print.attribute.PrintServiceAttribute
import javax.print.attribute.PrintServiceAttributeSet
import javax.print.attribute.standard.PrinterName
import javax.print.event.PrintJobAttributeListener
import javax.print.event.PrintJobListener
import javax.print.event.PrintServiceAttributeListener

private val jobs = AtomicInteger()

/** The folder the jobs land in, and a fresh file in it. */
private fun jobFile(kind: String, ext: String): File {
    val dir = File(System.getenv("RXPOS_PRINT_DIR") ?: File(System.getProperty("java.io.tmpdir"), "rxpos-prints").path)
    dir.mkdirs()
    return File(dir, "$kind-${System.currentTimeMillis()}-${jobs.incrementAndGet()}.$ext")
}

class StandInPrintLookup : PrintServiceLookup() {
    private val receipt = ReceiptPrinter()

    /** A new PostScript service each time, on a file that is opened only when a page job writes. */
    private fun pagePrinter(): PrintService? =
        StreamPrintServiceFactory.lookupStreamPrintServiceFactories(DocFlavor.SERVICE_FORMATTED.PRINTABLE, "application/postscript")
            .firstOrNull()?.getPrintService(object : OutputStream() {
                private val out by lazy { jobFile("page", "ps").outputStream() }
                override fun write(b: Int) = out.write(b)
                override fun write(b: ByteArray, off: Int, len: Int) = out.write(b, off, len)
                override fun close() = out.close()
            })

    override fun getPrintServices(flavor: DocFlavor?, attributes: AttributeSet?): Array<PrintService> =
        listOfNotNull(receipt, pagePrinter()).filter { flavor == null || it.isDocFlavorSupported(flavor) }.toTypedArray()

    override fun getPrintServices(): Array<PrintService> = getPrintServices(null, null)
    /**
     * No multi-document services are offered, so a lookup for them always comes back empty.
     */
    override fun getMultiDocPrintServices(flavors: Array<out DocFlavor>?, attributes: AttributeSet?): Array<MultiDocPrintService> = emptyArray()
    override fun getDefaultPrintService(): PrintService = receipt
}

/** Takes raw bytes and writes each job to its own file. */
private class ReceiptPrinter : PrintService {
    private val flavors = arrayOf(DocFlavor.BYTE_ARRAY.AUTOSENSE)

    override fun getName() = "POS-80 stand-in"
    override fun createPrintJob(): DocPrintJob = object : DocPrintJob {
        override fun getPrintService() = this@ReceiptPrinter
        override fun getAttributes(): PrintJobAttributeSet = HashPrintJobAttributeSet()
        // Listeners are accepted and dropped, so no job ever reports completion or failure to
        // them, unlike print services that deliver PrintJobEvents.
        override fun addPrintJobListener(listener: PrintJobListener?) {}
        override fun removePrintJobListener(listener: PrintJobListener?) {}
        override fun addPrintJobAttributeListener(listener: PrintJobAttributeListener?, attributes: PrintJobAttributeSet?) {}
        override fun removePrintJobAttributeListener(listener: PrintJobAttributeListener?) {}
        override fun print(doc: Doc, attributes: PrintRequestAttributeSet?) {
            // The request attributes (copies, media and the like) are ignored and the flavor isn't
            // checked. A Doc whose data isn't a byte array fails with ClassCastException, where
            // the javax.print contract has print throw a PrintException for an unsupported flavor.
            jobFile("receipt", "bin").writeBytes(doc.printData as ByteArray)
        }
    }

    override fun addPrintServiceAttributeListener(listener: PrintServiceAttributeListener?) {}
    override fun removePrintServiceAttributeListener(listener: PrintServiceAttributeListener?) {}
    override fun getAttributes(): PrintServiceAttributeSet = HashPrintServiceAttributeSet(PrinterName(name, null))
    @Suppress("UNCHECKED_CAST")
    override fun <T : PrintServiceAttribute?> getAttribute(category: Class<T>?): T? = attributes.get(category) as T?
    override fun getSupportedDocFlavors() = flavors.clone()
    override fun isDocFlavorSupported(flavor: DocFlavor?) = flavor in flavors
    override fun getSupportedAttributeCategories(): Array<Class<*>> = emptyArray()
    /**
     * No attribute category is supported, so every attribute a caller asks about is reported as
     * unsupported.
     */
    override fun isAttributeCategorySupported(category: Class<out Attribute>?) = false
    // No default paper: the width is unknown, so the name decides whether a receipt may go here.
    override fun getDefaultAttributeValue(category: Class<out Attribute>?): Any? = null
    override fun getSupportedAttributeValues(category: Class<out Attribute>?, flavor: DocFlavor?, attributes: AttributeSet?): Any? = null
    override fun isAttributeValueSupported(attrval: Attribute?, flavor: DocFlavor?, attributes: AttributeSet?) = false
    override fun getUnsupportedAttributes(flavor: DocFlavor?, attributes: AttributeSet?): AttributeSet? = null
    override fun getServiceUIFactory(): ServiceUIFactory? = null
}
