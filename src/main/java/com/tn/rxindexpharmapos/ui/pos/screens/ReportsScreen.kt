/*
 * Builds a read-only reports dashboard from one PosUiState snapshot: a dated header, a green band
 * with today's figures, a bar chart of the stored week with a today bar added at the end,
 * month-to-date tiles, and a ranked top-10 list with proportional bars. ReportsScreen computes all
 * shared scaling values (chart maximum, top-10 maximum, margin, week total, current time) once at
 * the start of composition, and the nested layouts only read them. State flows one way into the
 * UI. LegendDot and StatTile are private helpers called only from ReportsScreen.
 */
package com.tn.rxindexpharmapos.ui.pos.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tn.rxindexpharmapos.core.util.nowMillis
import com.tn.rxindexpharmapos.domain.bn
import com.tn.rxindexpharmapos.domain.bnDate
import com.tn.rxindexpharmapos.domain.bnDateY
import com.tn.rxindexpharmapos.domain.bnWeekdayFull
import com.tn.rxindexpharmapos.domain.fmtTk
import com.tn.rxindexpharmapos.domain.pctBn
import com.tn.rxindexpharmapos.domain.plural
import com.tn.rxindexpharmapos.domain.tr
import com.tn.rxindexpharmapos.domain.model.WeekDay
import com.tn.rxindexpharmapos.ui.components.Money
import com.tn.rxindexpharmapos.ui.components.PCard
import com.tn.rxindexpharmapos.ui.components.Txt
import com.tn.rxindexpharmapos.ui.pos.PosUiState
import com.tn.rxindexpharmapos.ui.pos.PosViewModel
import com.tn.rxindexpharmapos.ui.theme.Rx
import kotlin.math.roundToInt

/**
 * The chart, hero band and month card all take their numbers from state. The only arithmetic done
 * here is bar scaling, the margin and the thousands label.
 */
@Composable
fun ReportsScreen(state: PosUiState, vm: PosViewModel) {
    // Today's totals are used twice: in the hero band, and as the final bar of the chart.
    val t = state.today
    // Adds a synthetic entry flagged today = true, so the chart and wTotal cover the stored days
    // plus today. For example, 7 stored days give 8 bars.
    val week = state.week + WeekDay(tr("আজ", "Today"), t.total, t.profit, t.tx, today = true)
    // The floor of 1 keeps the barH divisor positive. An all-zero week then draws only
    // minimum-height bars.
    val max = week.maxOf { it.total }.coerceAtLeast(1)
    // The margin is measured against net sales, meaning total minus returns. For example, a total
    // of 1000, returns of 200 and profit of 160 pass 160 and 800 to pctBn. A net of zero or less
    // shows a dash instead.
    val margin = if (t.total - t.returns > 0) pctBn(t.profit, t.total - t.returns) + "%" else "—"
    // This sum includes the appended today entry, which matches the "Last 7 days + today" title.
    val wTotal = week.sumOf { it.total }
    // An empty top-10 list gives 0, which is raised to 1. The mini-bar fraction therefore never
    // divides by zero.
    val maxTop = (state.top10.maxOfOrNull { it.value } ?: 0).coerceAtLeast(1)
    // The time is read once per composition, so the header date and the month card title always
    // show the same instant.
    val now = nowMillis()

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 16.dp)
    ) {
        // header
        Column(Modifier.fillMaxWidth().padding(bottom = 14.dp)) {
            Txt(tr("রিপোর্ট", "Reports"), size = 17.sp, weight = FontWeight.ExtraBold)
            Txt(bnWeekdayFull(now) + ", " + bnDateY(now),
                color = Rx.ink2, size = 12.5.sp)
        }

        // Today hero summary
        Row(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(Rx.green)
                .padding(horizontal = 20.dp, vertical = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(18.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The headline column has weight 1.3 and each stat column has 1. With five stats it
            // gets 1.3/6.3 of the row, and with the returns stat 1.3/7.3.
            Column(Modifier.weight(1.3f)) {
                Txt(tr("আজকের বিক্রি", "Today's sales"), color = Color.White.copy(alpha = .85f),
                    size = 12.5.sp, weight = FontWeight.Bold)
                Txt(fmtTk(t.total), color = Color.White, size = 34.sp,
                    weight = FontWeight.ExtraBold, family = FontFamily.Default)
                Txt(tr("গতকাল এই সময়ে ${fmtTk(state.yesterdaySoFar)}",
                    "Yesterday by this time ${fmtTk(state.yesterdaySoFar)}"),
                    color = Color.White.copy(alpha = .75f), size = 11.5.sp)
            }
            // The list is made mutable so the returns pair can be appended only when returns
            // exist.
            val rows = listOf(
                tr("লাভ (আনুমানিক)", "Profit (estimated)") to fmtTk(t.profit),
                tr("মার্জিন", "Margin") to margin,
                tr("বিক্রি সংখ্যা", "Number of sales") to tr("${bn(t.tx)} টি", "${bn(t.tx)}"),
                tr("বাকি দেওয়া", "Due given") to fmtTk(t.dueGiven),
                tr("বাকি আদায়", "Due collected") to fmtTk(t.dueGot),
            ).toMutableList()
            // The returns column appears only for positive returns and is prefixed with a minus
            // sign, so the band has five or six stat columns.
            if (t.returns > 0) rows += tr("ফেরত", "Returns") to "−" + fmtTk(t.returns)
            rows.forEach { (l, v) ->
                Column(
                    Modifier.weight(1f)
                        .border(1.dp, Color.White.copy(alpha = .22f), RoundedCornerShape(0.dp))
                        .padding(start = 16.dp)
                ) {
                    Txt(l, color = Color.White.copy(alpha = .8f), size = 11.5.sp,
                        weight = FontWeight.Bold)
                    Txt(v, color = Color.White, size = 20.sp,
                        weight = FontWeight.ExtraBold, family = FontFamily.Default)
                }
            }
        }

        Spacer(Modifier.height(16.dp))

        // Two columns: the chart and month cards take weight 1.35 on the left, and the top-10 card
        // takes 1 on the right.
        Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            Column(Modifier.weight(1.35f), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                // Last 7 days + today (vertical bars)
                PCard(
                    title = tr("গত ৭ দিন + আজ", "Last 7 days + today"),
                    icon = "chart",
                    right = {
                        Txt(tr("মোট ${fmtTk(wTotal)}", "Total ${fmtTk(wTotal)}"),
                            color = Rx.ink2, size = 12.sp)
                    }
                ) {
                    // The fixed 150dp height with bottom alignment makes every bar grow upward
                    // from a shared baseline. The tallest bar is 120dp, which leaves room for the
                    // value label and the day name.
                    Row(
                        Modifier.fillMaxWidth().height(150.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.Bottom
                    ) {
                        // Each bar is scaled against the week's largest total, which maps to
                        // 120dp. For example, with max 50000 a total of 12500 gives 30dp. A
                        // zero-total day is still raised to 6dp.
                        week.forEach { d ->
                            val barH = (d.total.toFloat() / max * 120f).coerceAtLeast(6f)
                            // A zero total would divide by zero, so those days get no profit
                            // overlay.
                            val profitFrac =
                                if (d.total > 0) d.profit.toFloat() / d.total else 0f
                            Column(
                                Modifier.weight(1f),
                                horizontalAlignment = Alignment.CenterHorizontally,
                                verticalArrangement = Arrangement.spacedBy(6.dp)
                            ) {
                                // value label in thousands, shown above the bar
                                val kTotal = d.total / 1000.0
                                // The label is rounded to one decimal in thousands. For example,
                                // 12345 becomes 12.345, then 123.45 rounds to 123, giving "12.3k".
                                Txt("${(kTotal * 10).roundToInt() / 10.0}k",
                                    color = Rx.ink3, size = 10.5.sp,
                                    weight = FontWeight.Bold, family = FontFamily.Default)
                                // The outer box is the full sales bar, filled green for today and
                                // paper2 for past days.
                                Box(
                                    Modifier.width(40.dp).height(barH.dp)
                                        .clip(RoundedCornerShape(
                                            topStart = 7.dp, topEnd = 7.dp,
                                            bottomEnd = 3.dp, bottomStart = 3.dp))
                                        .background(if (d.today) Rx.green else Rx.paper2)
                                ) {
                                    // The profit overlay is anchored to the bottom of the sales
                                    // bar with height barH × profitFrac. For example, a 30dp bar
                                    // with a 0.2 profit share gets a 6dp overlay.
                                    Box(
                                        Modifier.align(Alignment.BottomCenter).fillMaxWidth()
                                            .height((barH * profitFrac).dp)
                                            .background(
                                                if (d.today) Color.White.copy(alpha = .28f)
                                                else Rx.green.copy(alpha = .18f))
                                    )
                                }
                                // The today label is drawn in green and extra bold to match its
                                // highlighted bar.
                                Txt(d.day, Modifier,
                                    if (d.today) Rx.green else Rx.ink3,
                                    11.5.sp,
                                    if (d.today) FontWeight.ExtraBold else FontWeight.SemiBold)
                            }
                        }
                    }
                    // legend
                    Row(Modifier.padding(top = 10.dp), horizontalArrangement = Arrangement.spacedBy(16.dp),
                        verticalAlignment = Alignment.Top) {
                        // The legend swatches describe the past-day bar colours, the paper2 sales
                        // fill and the green profit tint.
                        LegendDot(Rx.paper2, tr("বিক্রি", "Sales"))
                        LegendDot(Rx.green.copy(alpha = .3f), tr("লাভ অংশ", "Profit share"))
                    }
                }

                // Monthly aggregate
                PCard(
                    title = tr("এ মাসের সারসংক্ষেপ (১–${bnDate(now)})",
                        "This month so far (1–${bnDate(now)})"),
                    icon = "cal"
                ) {
                    // Month totals come precomputed from state. The "1 to date" range in the title
                    // comes from now.
                    val m = state.month
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.Top) {
                        // Three equal-weight tiles. Only the profit value overrides the default
                        // ink colour, using green.
                        StatTile(Modifier.weight(1f), tr("মোট বিক্রি", "Total sales"), fmtTk(m.total))
                        StatTile(Modifier.weight(1f), tr("মোট লাভ", "Total profit"), fmtTk(m.profit), Rx.green)
                        StatTile(Modifier.weight(1f), tr("বিক্রি সংখ্যা", "Number of sales"),
                            tr("${bn(m.tx)} টি", "${bn(m.tx)}"))
                    }
                }
            }

            // Top 10 (7 days)
            PCard(
                modifier = Modifier.weight(1f),
                title = tr("সেরা ১০ ওষুধ (৭ দিন)", "Top 10 medicines (7 days)"),
                icon = "trendUp",
                bodyPadding = 0.dp
            ) {
                // The rank shown is the item's list position plus one, so ordering depends
                // entirely on how state.top10 is sorted.
                state.top10.forEachIndexed { i, item ->
                    Row(
                        Modifier.fillMaxWidth()
                            .border(1.dp, Rx.line, RoundedCornerShape(0.dp))
                            .padding(horizontal = 16.dp, vertical = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The first three ranks are green. The same i < 3 test colours their mini
                        // bars below.
                        Txt("${i + 1}", Modifier.width(20.dp),
                            color = if (i < 3) Rx.green else Rx.ink3,
                            size = 12.sp, weight = FontWeight.ExtraBold, family = FontFamily.Default)
                        Column(Modifier.weight(1f)) {
                            Row(Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                verticalAlignment = Alignment.Top) {
                                // The name takes the remaining width and is cut to one ellipsized
                                // line, so the Money amount stays visible.
                                Txt(item.name, Modifier.weight(1f), size = 13.sp,
                                    weight = FontWeight.Bold, family = FontFamily.Default, maxLines = 1,
                                    overflow = TextOverflow.Ellipsis)
                                Money(item.value, 12.5.sp, FontWeight.Bold)
                            }
                            // mini bar
                            Row(Modifier.padding(top = 4.dp),
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                verticalAlignment = Alignment.CenterVertically) {
                                Box(
                                    Modifier.weight(1f).height(5.dp)
                                        .clip(RoundedCornerShape(3.dp)).background(Rx.paper)
                                ) {
                                    // The fill fraction is relative to the track. The item equal
                                    // to maxTop fills it completely, and for example a value of
                                    // 3000 against 12000 fills a quarter.
                                    Box(
                                        Modifier.fillMaxWidth(item.value.toFloat() / maxTop)
                                            .height(5.dp).clip(RoundedCornerShape(3.dp))
                                            .background(if (i < 3) Rx.green else Rx.green100)
                                    )
                                }
                                // Quantity is shown in strips. The English text adds
                                // plural(item.qty) as a suffix.
                                Txt(tr("${bn(item.qty)} পাতা", "${bn(item.qty)} strip${plural(item.qty)}"),
                                    color = Rx.ink3, size = 10.5.sp, maxLines = 1)
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws a 9dp rounded square in the given colour beside a small muted label.
 */
@Composable
private fun LegendDot(color: Color, label: String) {
    Row(horizontalArrangement = Arrangement.spacedBy(5.dp),
        verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.width(9.dp).height(9.dp).clip(RoundedCornerShape(3.dp)).background(color))
        Txt(label, color = Rx.ink3, size = 11.5.sp)
    }
}

/**
 * The modifier order matters here. Clipping comes before the background so the white fill has
 * rounded corners, and padding comes last so the content sits inside the border. valueColor
 * defaults to ink.
 */
@Composable
private fun StatTile(
    modifier: Modifier, label: String, value: String, valueColor: Color = Rx.ink
) {
    Column(
        modifier.clip(RoundedCornerShape(13.dp)).background(Color.White)
            .border(1.dp, Rx.line, RoundedCornerShape(13.dp))
            .padding(horizontal = 16.dp, vertical = 13.dp)
    ) {
        Txt(label, color = Rx.ink2, size = 12.sp, weight = FontWeight.Bold)
        Txt(value, Modifier.padding(top = 4.dp), color = valueColor,
            size = 24.sp, weight = FontWeight.ExtraBold, family = FontFamily.Default)
    }
}
