/*
 * Draws a fixed set of line icons in Compose by looking a name up in a map of stroke primitives
 * and painting them on a Canvas. The small builder functions create the primitives that fill the
 * map. RxIcon fetches a name's list, scales the 24-unit grid to the canvas and strokes each
 * primitive in order. Path strings go through a parse cache, so each distinct string is parsed
 * once and the parsed Path is reused by every later draw. hasIcon reads the same map, so a caller
 * can check a name before drawing it.
 */
package com.tn.rxindexpharmapos.ui.icons

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.tn.rxindexpharmapos.ui.theme.Rx

/**
 * Keeps the path data as the raw SVG-style string. Parsing waits until first draw, when pathFor
 * turns it into a Path.
 */
private fun path(d: String): PathPrim = PathPrim(d)
/**
 * Centre and radius are in 24-unit grid coordinates, the same space as the path strings. For
 * example, circle(12f, 12f, 9f) is centred in the grid and leaves 3 units of margin on each side.
 */
private fun circle(cx: Float, cy: Float, r: Float) = CirclePrim(cx, cy, r)
/**
 * rx defaults to 0, which gives square corners. At draw time the one value is used for both corner
 * radii, so corners are always circular arcs. For example, rect(5f, 11f, 14f, 9f, 2f) spans x 5 to
 * 19 and y 11 to 20 with 2-unit rounding.
 */
private fun rect(x: Float, y: Float, w: Float, h: Float, rx: Float = 0f) = RectPrim(x, y, w, h, rx)

/** Icon primitives by name, each laid out on a 24x24 grid. */
private val icons: Map<String, List<Prim>> = mapOf(
    "search" to listOf(circle(11f, 11f, 7f), path("M21 21l-4.3-4.3")),
    "plus" to listOf(path("M12 5v14M5 12h14")),
    "minus" to listOf(path("M5 12h14")),
    "x" to listOf(path("M18 6L6 18M6 6l12 12")),
    "check" to listOf(path("M5 13l4 4L19 7")),
    "checkCircle" to listOf(circle(12f, 12f, 9f), path("M8.5 12.5l2.5 2.5 4.5-5")),
    "chevR" to listOf(path("M9 6l6 6-6 6")),
    "chevD" to listOf(path("M6 9l6 6 6-6")),
    "chevU" to listOf(path("M6 15l6-6 6 6")),
    "back" to listOf(path("M15 18l-6-6 6-6")),
    "clock" to listOf(circle(12f, 12f, 9f), path("M12 7v5l3 2")),
    "cal" to listOf(rect(3f, 4.5f, 18f, 16f, 2f), path("M3 9h18M8 2.5v4M16 2.5v4")),
    "user" to listOf(circle(12f, 8f, 4f), path("M4 20c1.5-4 5-6 8-6s6.5 2 8 6")),
    "trash" to listOf(
        path("M3 6h18M8 6V4a2 2 0 012-2h4a2 2 0 012 2v2M19 6l-1 14a2 2 0 01-2 2H8a2 2 0 01-2-2L5 6"),
    ),
    "share" to listOf(
        circle(18f, 5f, 3f), circle(6f, 12f, 3f), circle(18f, 19f, 3f),
        path("M8.6 13.5l6.8 4M15.4 6.5l-6.8 4"),
    ),
    "print" to listOf(
        path("M6 9V2h12v7M6 18H4a2 2 0 01-2-2v-5a2 2 0 012-2h16a2 2 0 012 2v5a2 2 0 01-2 2h-2"),
        rect(6f, 14f, 12f, 8f, 1f),
    ),
    "edit" to listOf(
        path("M12 20h9"),
        path("M16.5 3.5a2.1 2.1 0 013 3L7 19l-4 1 1-4 12.5-12.5z"),
    ),
    "grip" to listOf(
        circle(9f, 6f, 1.4f), circle(15f, 6f, 1.4f),
        circle(9f, 12f, 1.4f), circle(15f, 12f, 1.4f),
        circle(9f, 18f, 1.4f), circle(15f, 18f, 1.4f),
    ),
    "pill" to listOf(
        path("m10.5 20.5 10-10a4.95 4.95 0 1 0-7-7l-10 10a4.95 4.95 0 1 0 7 7Z"),
        path("m8.5 8.5 7 7"),
    ),
    "vitals" to listOf(path("M22 12h-4l-3 9L9 3l-3 9H2")),
    "notes" to listOf(path("M5 3h14a1 1 0 011 1v16a1 1 0 01-1 1H5a1 1 0 01-1-1V4a1 1 0 011-1z"), path("M8 8h8M8 12h8M8 16h5")),
    "sun" to listOf(
        circle(12f, 12f, 4f),
        path("M12 2v2M12 20v2M4.9 4.9l1.4 1.4M17.7 17.7l1.4 1.4M2 12h2M20 12h2M4.9 19.1l1.4-1.4M17.7 6.3l1.4-1.4"),
    ),
    "moon" to listOf(path("M21 12.79A9 9 0 1111.21 3 7 7 0 0021 12.79z")),
    "sliders" to listOf(path("M4 21v-7M4 10V3M12 21v-9M12 8V3M20 21v-5M20 12V3M1 14h6M9 8h6M17 16h6")),
    "alert" to listOf(path("M12 9v4M12 17h.01M10.3 3.9 1.8 18a2 2 0 0 0 1.7 3h17a2 2 0 0 0 1.7-3L13.7 3.9a2 2 0 0 0-3.4 0Z")),
    "bolt" to listOf(path("M13 2 3 14h7l-1 8 10-12h-7l1-8z")),
    "save" to listOf(path("M19 21l-7-5-7 5V5a2 2 0 012-2h10a2 2 0 012 2z")),
    "arrowR" to listOf(path("M5 12h14M13 5l7 7-7 7")),
    "sparkle" to listOf(path("M12 3l1.9 5.6L19.5 10l-5.6 1.9L12 17.5l-1.9-5.6L4.5 10l5.6-1.4L12 3z")),
    "list" to listOf(path("M8 6h13M8 12h13M8 18h13M3 6h.01M3 12h.01M3 18h.01")),
    "mic" to listOf(rect(9f, 2f, 6f, 12f, 3f), path("M5 10a7 7 0 0014 0M12 19v3")),
    "bookmark" to listOf(path("M19 21l-7-5-7 5V5a2 2 0 012-2h10a2 2 0 012 2z")),
    "info" to listOf(circle(12f, 12f, 9f), path("M12 11v5M12 7.6h.01")),
    "filter" to listOf(path("M4 6h16M7 12h10M10 18h4")),
    "building" to listOf(rect(4f, 3f, 16f, 18f, 1.5f), path("M9 8h.01M15 8h.01M9 12h.01M15 12h.01M9 16h6")),
    "rx" to listOf(path("M7 3h7l5 5v11a2 2 0 01-2 2H7a2 2 0 01-2-2V5a2 2 0 012-2z"), path("M14 3v5h5M9 12h6M9 16h4")),
    "grid" to listOf(rect(3f, 3f, 7f, 7f, 1f), rect(14f, 3f, 7f, 7f, 1f), rect(3f, 14f, 7f, 7f, 1f), rect(14f, 14f, 7f, 7f, 1f)),
    "shield" to listOf(path("M12 3l8 3v6c0 5-3.5 8-8 9-4.5-1-8-4-8-9V6l8-3z"), path("M9 12l2 2 4-4")),
    "sort" to listOf(path("M7 18V6M7 6L4 9M7 6l3 3M17 6v12M17 18l3-3M17 18l-3-3")),
    "activity" to listOf(path("M22 12h-4l-3 9L9 3l-3 9H2")),
    "indications" to listOf(rect(4f, 5f, 16f, 16f, 2.5f), path("M9 5a1.5 1.5 0 011.5-1.5h3A1.5 1.5 0 0115 5v.5a1 1 0 01-1 1h-4a1 1 0 01-1-1V5z"), path("M7 14h2l1.3-3 2 5.5 1.2-2.5H17")),
    "banknote" to listOf(
        rect(2f, 6f, 20f, 12f, 2f),
        circle(12f, 12f, 2.5f),
        path("M6 12h.01M18 12h.01"),
    ),
    "book" to listOf(
        path("M2 4h7a3 3 0 0 1 3 3v13a2.5 2.5 0 0 0-2.5-2.5H2V4z"),
        path("M22 4h-7a3 3 0 0 0-3 3v13a2.5 2.5 0 0 1 2.5-2.5H22V4z"),
    ),
    "intake" to listOf(
        path("M12 3v9m0 0-3.2-3.2M12 12l3.2-3.2"),
        path("M4 14v4a2.5 2.5 0 0 0 2.5 2.5h11A2.5 2.5 0 0 0 20 18v-4"),
    ),
    "package" to listOf(
        path("M12 3l8 4.5v9L12 21l-8-4.5v-9L12 3z"),
        path("M12 12l8-4.5M12 12v9M12 12L4 7.5"),
    ),
    "bell" to listOf(
        path("M6 9.5a6 6 0 1 1 12 0c0 4.6 1.8 5.8 1.8 5.8H4.2S6 14.1 6 9.5"),
        path("M10.4 19.5a1.8 1.8 0 0 0 3.2 0"),
    ),
    "chart" to listOf(
        path("M5 20v-7M11 20V6M17 20v-10"),
        path("M3 20h18"),
    ),
    "wifi" to listOf(path("M2 9.5a14.5 14.5 0 0 1 20 0M5.5 13a9.5 9.5 0 0 1 13 0M9 16.3a4.8 4.8 0 0 1 6 0M12 19.5h.01")),
    "wifiOff" to listOf(
        path("M2 9.5a14.5 14.5 0 0 1 6.2-3.7M12 5a14.5 14.5 0 0 1 10 4.5M5.5 13a9.5 9.5 0 0 1 4-2.4M14.6 11.3a9.5 9.5 0 0 1 3.9 1.7M9 16.3a4.8 4.8 0 0 1 6 0M12 19.5h.01"),
        path("M3 3l18 18"),
    ),
    "sync" to listOf(
        path("M21 12a9 9 0 0 1-15.5 6.2L3 16"),
        path("M3 12a9 9 0 0 1 15.5-6.2L21 8"),
        path("M3 21v-5h5M21 3v5h-5"),
    ),
    "download" to listOf(path("M12 3v10m0 0-4-4m4 4 4-4"), path("M4 17v2a2 2 0 0 0 2 2h12a2 2 0 0 0 2-2v-2")),
    "lock" to listOf(rect(5f, 11f, 14f, 9f, 2f), path("M8 11V8a4 4 0 0 1 8 0v3")),
    "unlock" to listOf(rect(5f, 11f, 14f, 9f, 2f), path("M8 11V8a4 4 0 0 1 7.7-1.5")),
    "users" to listOf(
        circle(9f, 8f, 3.5f), path("M2.5 20c1.2-3.2 4-4.8 6.5-4.8s5.3 1.6 6.5 4.8"),
        circle(17.5f, 9f, 2.8f), path("M16.8 15.5c2.2.4 4 1.9 4.7 4.5"),
    ),
    "phone" to listOf(
        path("M22 16.9v2a2 2 0 0 1-2.2 2 19.8 19.8 0 0 1-8.6-3A19.5 19.5 0 0 1 5.1 12 19.8 19.8 0 0 1 2 3.2 2 2 0 0 1 4 1h2a2 2 0 0 1 2 1.7c.1.9.3 1.8.6 2.7a2 2 0 0 1-.5 2L7 8.6a16 16 0 0 0 7.3 7.3l1.2-1.1a2 2 0 0 1 2-.5c.9.3 1.8.5 2.7.6A2 2 0 0 1 22 16.9z"),
    ),
    "receipt" to listOf(path("M5 2h14v20l-2.3-1.5L14.4 22l-2.4-1.5L9.6 22l-2.3-1.5L5 22V2z"), path("M9 7h6M9 11h6M9 15h4")),
    "drawer" to listOf(rect(3f, 10f, 18f, 9f, 2f), path("M4 10l1.6-4.2A1.5 1.5 0 0 1 7 4.8h10a1.5 1.5 0 0 1 1.4 1L20 10M10 14h4")),
    "truck" to listOf(
        rect(1.5f, 6f, 13f, 9.5f, 1.2f), path("M14.5 9.5h3.6l3 3v3h-2.3"),
        circle(6f, 17.8f, 1.9f), circle(17.6f, 17.8f, 1.9f), path("M7.9 17.8h7.8"),
    ),
    "tag" to listOf(path("M12 2H2v10l9.3 9.3a2 2 0 0 0 2.8 0l7.2-7.2a2 2 0 0 0 0-2.8L12 2z"), circle(7f, 7f, 1.3f)),
    "msg" to listOf(path("M21 15a2 2 0 0 1-2 2H8l-5 4V5a2 2 0 0 1 2-2h14a2 2 0 0 1 2 2z")),
    "qr" to listOf(
        rect(3f, 3f, 7f, 7f, 1f), rect(14f, 3f, 7f, 7f, 1f), rect(3f, 14f, 7f, 7f, 1f),
        path("M14 14h3.2v3.2H14zM21 14v.01M14 21v.01M18.4 18.4H21V21h-2.6z"),
    ),
    "ret" to listOf(path("M9 14 4 9l5-5"), path("M4 9h11a5 5 0 0 1 0 10h-3")),
    "trendUp" to listOf(path("M3 17l6-6 4 4 8-8"), path("M15 7h6v6")),
    "shirt" to listOf(path("M8 4l4 2 4-2 4 4-2.5 2.5L16 9v11H8V9l-1.5 1.5L4 8l4-4z")),
    "csv" to listOf(path("M7 3h7l5 5v11a2 2 0 0 1-2 2H7a2 2 0 0 1-2-2V5a2 2 0 0 1 2-2z"), path("M14 3v5h5M8.5 13.5 11 17M11 13.5l-2.5 3.5M13.5 17v-3.5h2")),
    "store" to listOf(path("M4 9.5 5.2 4h13.6L20 9.5"), path("M4 9.5a2.6 2.6 0 0 0 5.3 0 2.6 2.6 0 0 0 5.4 0 2.6 2.6 0 0 0 5.3 0"), path("M5 12.5V20h14v-7.5M9.5 20v-4.5h5V20")),
    "battery" to listOf(rect(2f, 8f, 17f, 8f, 2f), path("M22 11v2")),
    "logout" to listOf(
        path("M9 21H5a2 2 0 0 1-2-2V5a2 2 0 0 1 2-2h4"),
        path("M16 17l5-5-5-5"),
        path("M21 12H9"),
    ),
    "eye" to listOf(
        path("M2.5 12S6 5.5 12 5.5 21.5 12 21.5 12 18 18.5 12 18.5 2.5 12 2.5 12z"),
        circle(12f, 12f, 3f),
    ),
    "eyeOff" to listOf(
        path("M2.5 12S6 5.5 12 5.5 21.5 12 21.5 12 18 18.5 12 18.5 2.5 12 2.5 12z"),
        circle(12f, 12f, 3f),
        path("M4 4l16 16"),
    ),
)

/**
 * Shared by every RxIcon call and keyed by the exact path string. Two icons with identical strings
 * therefore share one Path entry. Nothing is ever removed, so the cache holds one entry per
 * distinct string drawn so far.
 */
private val pathCache = HashMap<String, Path>()

/**
 * getOrPut parses only on a cache miss. For example, the first draw of "check" parses "M5 13l4
 * 4L19 7" and stores the result, and every later draw of any icon using that same string reuses
 * the stored Path.
 */
private fun pathFor(d: String): Path = pathCache.getOrPut(d) { PathParser().parsePathString(d).toPath() }

/** True if there is a vector for [name]. */
fun hasIcon(name: String): Boolean = name in icons

/**
 * Draws the named icon. [size] is the icon's square dimension, [strokeWidth] the stroke width
 * in 24-unit-grid terms.
 */
@Composable
fun RxIcon(
    name: String,
    size: Dp = 22.dp,
    color: Color = Rx.ink,
    strokeWidth: Float = 1.75f,
    modifier: Modifier = Modifier,
) {
    // The lookup runs during composition, outside the draw lambda. A name missing from the map
    // yields null here, which the draw block handles.
    val prims = icons[name]
    // The caller's modifier comes first in the chain and the size is applied after it, so the
    // canvas is requested at the given square size. When both width and height resolve to 22.dp,
    // the grid maps onto a 22 dp square.
    Canvas(modifier.size(size)) {
        // Unknown names still take up the icon's space, but draw nothing.
        if (prims == null) return@Canvas
        // Pixels per grid unit, taken from the shorter side so the whole 24-unit grid fits even if
        // the canvas ends up non-square. For example, 22.dp at density 3 is 66 px, so s = 2.75 and
        // grid point (12, 12) lands at (33, 33). With the pivot at the origin, any leftover space
        // falls to the right or bottom.
        val s = this.size.minDimension / 24f
        // One stroke style is shared by every primitive, so all shapes are outlines and none are
        // filled. Round caps are what make the ".01"-long segments in the path strings show up as
        // dots. A segment like "M12 17h.01" has a cap half the stroke width at each end, so it
        // draws as a round dot about 1.75 units across at the default width.
        val stroke = Stroke(width = strokeWidth, cap = StrokeCap.Round, join = StrokeJoin.Round)
        // The stroke is built before this scale, so its width is scaled with the grid too. That
        // keeps line weight proportional to icon size: at s = 3, strokeWidth = 1.75 gives a stroke about
        // 5.25 px wide.
        withTransform({ scale(s, s, pivot = Offset.Zero) }) {
            // Primitives are drawn in list order, so later entries paint over earlier ones where
            // they overlap. In "eyeOff", for example, the diagonal line is drawn last, on top of
            // the eye outline and the circle.
            prims.forEach { p ->
                when (p) {
                    is PathPrim -> drawPath(pathFor(p.d), color, style = stroke)
                    is CirclePrim -> drawCircle(color, radius = p.r, center = Offset(p.cx, p.cy), style = stroke)
                    is RectPrim -> drawRoundRect(
                        color,
                        topLeft = Offset(p.x, p.y),
                        size = androidx.compose.ui.geometry.Size(p.w, p.h),
                        cornerRadius = CornerRadius(p.rx, p.rx),
                        style = stroke,
                    )
                }
            }
        }
    }
}
