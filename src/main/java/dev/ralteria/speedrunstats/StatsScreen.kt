/*
 * Loads saved speedrun runs and shows them in a four-tab panel, and responds to clicks and
 * scrolling. Setup (method_25426) reloads data through RunStorage and StatsCalculator. It then
 * computes the panel, content, tab and button rectangles from the screen size. Each method_25394
 * call draws the header, the tab strip, the active tab's body and the footer from those
 * rectangles. Clicks are tested against the same rectangles in this order: tabs, confirm buttons,
 * footer buttons, then the seed cells that the History draw rebuilds every frame. Clearing data is
 * a two-step confirm that lapses after four seconds, and feedback toasts last 2.5 seconds.
 */
package dev.ralteria.speedrunstats

import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_437
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Main stats screen. Tabs: Overview | Splits | History | Analysis
 */
class StatsScreen : class_437(class_2561.method_43470("SpeedrunStats")) {

    /**
     * isOpen is shared by every instance: it is set true during setup and false in method_25419.
     * The sizes below are in pixels.
     */
    companion object {
        var isOpen = false

        private const val ROW_H  = 13
        /**
         * History shows at most 15 rows at a time, and the scroll offset is clamped so the last
         * page is always full.
         */
        private const val ROWS_VIS = 15
        private const val TAB_H  = 22
        private const val HEAD_H = 40
        private const val FOOT_H = 32
        /**
         * Uses the system default zone, so epoch-millisecond starts print as local calendar dates.
         */
        private val DATE_FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd").withZone(ZoneId.systemDefault())
    }

    /**
     * tab is 0 to 3 in the order of tabLabels. scroll only affects History (tab 2) and is reset to
     * 0 on any tab change.
     */
    private var tab    = 0
    private var scroll = 0

    /**
     * These are refreshed only by reload. stats stays null when there are no runs, and bestSegment
     * stays null when segmentAverages is empty.
     */
    private var runs:  List<RunData>              = emptyList()
    private var stats: StatsCalculator.RunStats?  = null
    private var bestSegment: String?              = null
    /**
     * toastMsg is shown only while the current time is before toastExpire. Each new toast replaces
     * the previous one.
     */
    private var toastMsg    = ""
    private var toastExpire = 0L
    /**
     * While clearConfirm is set, the Clear Data button is replaced by the Yes/No prompt until
     * clearConfirmExpire passes.
     */
    private var clearConfirm = false
    private var clearConfirmExpire = 0L

    /**
     * pX..pH bound the whole panel, and cX..cH bound the tab body area inside it. Both are
     * recomputed on each setup.
     */
    private var pX = 0; private var pY = 0; private var pW = 0; private var pH = 0
    private var cX = 0; private var cY = 0; private var cW = 0; private var cH = 0
    /**
     * Each rect is [x, y, width, height], with an optional fifth element. For footer and confirm
     * buttons it is the action id, and for seed cells it is the row offset within the visible
     * page.
     */
    private var tabRects:     List<IntArray> = emptyList()
    private var btnRects:     List<IntArray> = emptyList()
    /**
     * seedRects is rebuilt by every History draw, so clicks only hit seeds drawn in the latest
     * frame.
     */
    private val seedRects:    MutableList<IntArray> = mutableListOf()
    private var confirmRects: List<IntArray> = emptyList()

    /**
     * Colours are packed ARGB values. toInt() wraps literals with a high alpha byte into a signed
     * Int.
     */
    private val BG       = 0xFF0D0D0D.toInt()
    private val PANEL    = 0xFF141414.toInt()
    private val SURFACE  = 0xFF1C1C1C.toInt()
    private val BORDER   = 0xFF2A2A2A.toInt()
    private val ACCENT   = 0xFFE8820C.toInt()
    private val ACCENT2  = 0xFFF0A030.toInt()
    private val BTN      = 0xFF1E1E1E.toInt()
    private val BTN_HOV  = 0xFF2C2C2C.toInt()
    private val BTN_BD   = 0xFF3A3A3A.toInt()
    private val TAB_ON   = 0xFF1C1C1C.toInt()
    private val TAB_OFF  = 0xFF111111.toInt()
    private val TAB_HOV  = 0xFF181818.toInt()
    private val WHITE    = 0xFFEEEEEE.toInt()
    private val GRAY     = 0xFF888888.toInt()
    private val DIM      = 0xFF555555.toInt()
    private val GREEN    = 0xFF33CC55.toInt()
    private val RED      = 0xFFCC3333.toInt()
    private val CYAN     = 0xFF33AAEE.toInt()
    /**
     * Alpha 0x0C makes this a faint white overlay for alternating rows, not an opaque fill.
     */
    private val ROW_ALT  = 0x0CFFFFFF.toInt()

    override fun method_25426() {
        super.method_25426()
        isOpen = true
        reload()

        // Margins are 9% and 7% of the screen. For example, 400×300 gives mX=36, mY=21, pW=328 and
        // pH=258.
        val mX = (this.field_22789  * 0.09).toInt()
        val mY = (this.field_22790 * 0.07).toInt()
        pX = mX; pY = mY
        pW = field_22789  - mX * 2
        pH = field_22790 - mY * 2
        cX = pX + 14
        // The content area starts below the 40px header, the 22px tab strip and an 8px gap. cH
        // also removes the 32px footer and 16px of padding.
        cY = pY + HEAD_H + TAB_H + 8
        cW = pW - 28
        cH = pH - HEAD_H - TAB_H - FOOT_H - 16

        // The last tab takes the division remainder. With pW=330, tW=82 and the fourth tab is
        // 330-246 = 84 wide.
        val tW = pW / 4
        tabRects = (0..3).map { i -> intArrayOf(pX + i * tW, pY + HEAD_H, if (i < 3) tW else pW - tW * 3, TAB_H) }

        val bY = pY + pH - FOOT_H + 6
        // The fifth element is the id dispatched in method_25402: 0 HTML, 1 CSV, 2 close, 3 clear.
        btnRects = listOf(
            intArrayOf(pX + 4,          bY, 96, 20, 0),
            intArrayOf(pX + 106,        bY, 86, 20, 1),
            intArrayOf(pX + pW/2 - 38,  bY, 76, 20, 2),
            intArrayOf(pX + pW - 98,    bY, 92, 20, 3),
        )

        // Ids 10 (Yes) and 11 (No). No starts at the same x as Clear Data, which is hidden while
        // the prompt shows.
        confirmRects = listOf(
            intArrayOf(pX + pW - 152, bY, 46, 20, 10),
            intArrayOf(pX + pW - 98,  bY, 46, 20, 11),
        )
    }

    override fun method_25419() { isOpen = false; super.method_25419() }

    private fun reload() {
        runs  = RunStorage.loadAll()
        // A null stats makes the Overview, Splits and Analysis tabs fall back to their empty
        // messages.
        stats = if (runs.isNotEmpty()) StatsCalculator.compute(runs) else null
        // Cumulative split averages always favour the first split, so the Splits tab marks the
        // stage with the lowest segment average.
        bestSegment = StatsCalculator.segmentAverages(runs).minByOrNull { it.value }?.key
    }

    private fun toast(msg: String) {
        toastMsg = msg; toastExpire = System.currentTimeMillis() + 2500
    }

    // Disables the blur shader pass
    override fun method_57734(delta: Float) {}

    /**
     * Paints the whole screen in an opaque colour behind the panel.
     */
    override fun method_25420(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        ctx.method_25294(0, 0, field_22789, field_22790, BG)
    }

    override fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        // Clearing here means tabs other than History leave seedRects empty, so stale seed cells
        // cannot be clicked.
        seedRects.clear()
        // The confirm timeout is only checked during drawing, so it lapses on the first frame
        // after expiry.
        if (clearConfirm && System.currentTimeMillis() > clearConfirmExpire) clearConfirm = false

        // Draws the panel fill, a 2px accent strip on top and 1px borders on the left, right and
        // bottom.
        ctx.method_25294(pX,         pY,         pX + pW,     pY + pH,     PANEL)
        ctx.method_25294(pX,         pY,         pX + pW,     pY + 2,      ACCENT)
        ctx.method_25294(pX,         pY + 2,     pX + 1,      pY + pH,     BORDER)
        ctx.method_25294(pX+pW-1,    pY + 2,     pX + pW,     pY + pH,     BORDER)
        ctx.method_25294(pX,         pY + pH-1,  pX + pW,     pY + pH,     BORDER)

        ctx.method_25294(pX + 1, pY + 2, pX + pW - 1, pY + HEAD_H, 0xFF111111.toInt())
        ctx.method_25294(pX + 1, pY + HEAD_H - 1, pX + pW - 1, pY + HEAD_H, BORDER)
        ctx.method_25300(field_22793, "⚡  SpeedrunStats", pX + pW / 2, pY + 8, ACCENT)

        // Completed count and PB are appended only when stats exist, and PB only when bestTimeMs
        // is set.
        val sub = buildString {
            append("runs: ${runs.size}")
            stats?.let {
                append("  ·  completed: ${it.completedRuns}")
                it.bestTimeMs?.let { t -> append("  ·  PB: ${StatsCalculator.formatTime(t)}") }
            }
        }
        ctx.method_25300(field_22793, sub, pX + pW / 2, pY + 23, GRAY)

        val tabLabels = listOf("Overview", "Splits", "History", "Analysis")
        ctx.method_25294(pX + 1, pY + HEAD_H, pX + pW - 1, pY + HEAD_H + TAB_H, TAB_OFF)
        tabRects.forEachIndexed { i, r ->
            val on  = i == tab
            // The active tab is never drawn as hovered, so its TAB_ON colour wins.
            val hov = !on && mouseX >= r[0] && mouseX < r[0]+r[2] && mouseY >= r[1] && mouseY < r[1]+r[3]
            ctx.method_25294(r[0], r[1], r[0]+r[2], r[1]+r[3], when { on -> TAB_ON; hov -> TAB_HOV; else -> TAB_OFF })
            if (on) ctx.method_25294(r[0], r[1], r[0]+r[2], r[1]+2, ACCENT)
            // Only the first three tabs get a right-hand divider, so no line sits against the
            // panel's edge.
            if (i < 3) ctx.method_25294(r[0]+r[2]-1, r[1]+4, r[0]+r[2], r[1]+r[3]-4, BORDER)
            ctx.method_25300(field_22793, tabLabels[i], r[0]+r[2]/2, r[1]+(r[3]-8)/2, if (on) ACCENT2 else GRAY)
        }

        ctx.method_25294(pX + 1, cY - 6, pX + pW - 1, cY - 5, BORDER)

        // A tab value outside 0..3 draws no body.
        when (tab) {
            0 -> drawOverview(ctx)
            1 -> drawSplits(ctx)
            2 -> drawHistory(ctx, mouseX, mouseY)
            3 -> drawAnalysis(ctx)
        }

        ctx.method_25294(pX + 1, pY + pH - FOOT_H, pX + pW - 1, pY + pH - FOOT_H + 1, BORDER)
        btnRects.forEachIndexed { i, r ->
            if (i == 3 && clearConfirm) return@forEachIndexed
            val hov = mouseX >= r[0] && mouseX < r[0]+r[2] && mouseY >= r[1] && mouseY < r[1]+r[3]
            val tc  = when (i) { 2 -> WHITE; 3 -> if (hov) RED else 0xFFAA3333.toInt(); else -> WHITE }
            drawBtn(ctx, r[0], r[1], r[2], r[3], hov, tc, listOf("Export HTML","Export CSV","Close","Clear Data")[i])
        }

        if (clearConfirm) {
            // The prompt text sits at pX+pW-230, left of the Yes button at pX+pW-152.
            ctx.method_51433(field_22793, "Delete all runs?", pX + pW - 230, pY + pH - 22, RED, false)
            confirmRects.forEachIndexed { i, r ->
                val hov = mouseX >= r[0] && mouseX < r[0]+r[2] && mouseY >= r[1] && mouseY < r[1]+r[3]
                drawBtn(ctx, r[0], r[1], r[2], r[3], hov,
                    if (i == 0) { if (hov) RED else 0xFFAA2222.toInt() } else { if (hov) WHITE else GRAY },
                    if (i == 0) "Yes" else "No")
            }
        }

        // The toast is right-aligned just above the footer and is 16px wider than its text, 8px
        // padding each side.
        if (toastMsg.isNotEmpty() && System.currentTimeMillis() < toastExpire) {
            val tw = field_22793.method_1727(toastMsg) + 16
            val tx = pX + pW - tw - 8
            val ty = pY + pH - FOOT_H - 24
            ctx.method_25294(tx, ty, tx + tw, ty + 16, SURFACE)
            ctx.method_25294(tx, ty, tx + tw, ty + 1, ACCENT)
            ctx.method_51433(field_22793, toastMsg, tx + 8, ty + 4, ACCENT2, false)
        }
    }

    /**
     * Draws a 1px border, brightening the top edge and fill on hover, with the label centred.
     */
    private fun drawBtn(ctx: class_332, x: Int, y: Int, w: Int, h: Int, hov: Boolean, tc: Int, lbl: String) {
        ctx.method_25294(x, y, x+w, y+h, if (hov) BTN_HOV else BTN)
        ctx.method_25294(x, y, x+w, y+1, if (hov) ACCENT else BTN_BD)
        ctx.method_25294(x, y, x+1, y+h, BTN_BD)
        ctx.method_25294(x+w-1, y, x+w, y+h, BTN_BD)
        ctx.method_25294(x, y+h-1, x+w, y+h, BTN_BD)
        ctx.method_25300(field_22793, lbl, x+w/2, y+(h-8)/2, tc)
    }

    private fun drawOverview(ctx: class_332) {
        val s = stats ?: return empty(ctx, "No run data recorded yet. Start a world to begin tracking.")

        // Uses integer division, so 3 completed of 7 gives 42, not 42.86.
        val rate     = if (s.totalRuns > 0) s.completedRuns * 100 / s.totalRuns else 0
        // Empty unless both PB and average exist. The empty sub-line is then skipped when drawn.
        val pbVsAvg  = if (s.bestTimeMs != null && s.avgTimeMs != null)
            "${StatsCalculator.formatTime(s.avgTimeMs - s.bestTimeMs)} slower on avg" else ""

        data class Card(val label: String, val value: String, val sub: String, val col: Int)
        // Capitalise the first letter for display; fall back to "—" when unset.
        val cards = listOf(
            Card("Total Runs",      "${s.totalRuns}",                            "${s.completedRuns} done · ${s.resetRuns} reset", WHITE),
            Card("Personal Best",   s.bestTimeMs?.let { StatsCalculator.formatTime(it) } ?: "—", pbVsAvg,        ACCENT2),
            Card("Average Time",    s.avgTimeMs?.let  { StatsCalculator.formatTime(it) } ?: "—", "completed runs only", GRAY),
            Card("Completion Rate", "$rate%",                                    "${s.completedRuns} of ${s.totalRuns}", if (rate >= 20) GREEN else if (rate > 0) ACCENT2 else GRAY),
            Card("Total Deaths",    "${s.totalDeaths}",                          "%.1f per run".format(s.avgDeathsPerRun), RED),
            Card("Most Reset At",
                s.mostCommonResetAt?.replaceFirstChar { it.uppercase() } ?: "—",
                "most common exit point", GRAY),
        )

        // Six cards in three columns make two rows. With cW=300, each card is (300-16)/3 = 94
        // wide.
        val gap=8; val cols=3; val cardW=(cW-gap*(cols-1))/cols; val cardH=46
        cards.forEachIndexed { i, card ->
            val col=i%cols; val row=i/cols
            val cx=cX+col*(cardW+gap); val cy=cY+row*(cardH+gap)
            ctx.method_25294(cx, cy, cx+cardW, cy+cardH, SURFACE)
            ctx.method_25294(cx, cy, cx+3, cy+cardH, ACCENT)
            ctx.method_25294(cx, cy+cardH-1, cx+cardW, cy+cardH, BORDER)
            ctx.method_51433(field_22793, card.label, cx+8, cy+7,  GRAY,     false)
            ctx.method_51433(field_22793, card.value, cx+8, cy+20, card.col, false)
            if (card.sub.isNotEmpty()) ctx.method_51433(field_22793, card.sub, cx+8, cy+33, DIM, false)
        }

        // The bar sits 14px below the two card rows.
        val barY = cY + (cardH + gap) * 2 + 14
        ctx.method_51433(field_22793, "Completion Rate", cX, barY, GRAY, false)
        val barW = cW - 50
        ctx.method_25294(cX, barY+12, cX+barW, barY+20, 0xFF1A1A1A.toInt())
        // The fill is proportional to rate. For example, rate 42 on a 250px bar fills 105px.
        ctx.method_25294(cX, barY+12, cX+(barW*rate/100), barY+20, ACCENT)
        ctx.method_51433(field_22793, "$rate%", cX+barW+6, barY+12, WHITE, false)
    }

    private fun drawSplits(ctx: class_332) {
        val s = stats
        if (s == null || s.splits.isEmpty()) return empty(ctx, "No split data yet. Complete at least one stage.")
        // Column offsets are fixed pixel positions and do not scale with cW.
        val cols = intArrayOf(cX, cX+130, cX+230, cX+330, cX+420)
        ctx.method_25294(cX, cY, cX+cW, cY+18, SURFACE)
        ctx.method_25294(cX, cY+17, cX+cW, cY+18, ACCENT)
        for ((i, h) in arrayOf("Split","Best","Average","Worst","Runs").withIndex())
            ctx.method_51433(field_22793, h, cols[i]+4, cY+5, ACCENT2, false)

        // Splits are not scrolled, so every split row is drawn regardless of how many there are.
        s.splits.forEachIndexed { i, sp ->
            val ry = cY + 20 + i * ROW_H
            if (i % 2 == 0) ctx.method_25294(cX, ry, cX+cW, ry+ROW_H, ROW_ALT)
            // Rows are matched by name, so every split sharing that name gets the green marker.
            if (sp.splitName == bestSegment)
                ctx.method_25294(cX, ry, cX+2, ry+ROW_H, GREEN)
            ctx.method_51433(field_22793, sp.splitName.replaceFirstChar { it.uppercase() }, cols[0]+4, ry+2, WHITE, false)
            ctx.method_51433(field_22793, StatsCalculator.formatTime(sp.bestMs),  cols[1]+4, ry+2, GREEN, false)
            ctx.method_51433(field_22793, StatsCalculator.formatTime(sp.avgMs),   cols[2]+4, ry+2, WHITE, false)
            ctx.method_51433(field_22793, StatsCalculator.formatTime(sp.worstMs), cols[3]+4, ry+2, RED,   false)
            ctx.method_51433(field_22793, "${sp.sampleCount} runs",               cols[4]+4, ry+2, GRAY,  false)
        }
        // The legend follows the last split row with a 10px gap.
        val legY = cY + 20 + s.splits.size * ROW_H + 10
        ctx.method_25294(cX, legY, cX+2, legY+8, GREEN)
        ctx.method_51433(field_22793, " Best average split", cX+4, legY, DIM, false)
    }

    private fun drawHistory(ctx: class_332, mouseX: Int, mouseY: Int) {
        if (runs.isEmpty()) return empty(ctx, "No runs recorded yet.")
        val cols = intArrayOf(cX, cX+24, cX+110, cX+246, cX+302, cX+356, cX+430)
        ctx.method_25294(cX, cY, cX+cW, cY+18, SURFACE)
        ctx.method_25294(cX, cY+17, cX+cW, cY+18, ACCENT)
        for ((i, h) in arrayOf("#","Time","Seed  (click to copy)","Deaths","Status","Reset At","Date").withIndex())
            ctx.method_51433(field_22793, h, cols[i]+4, cY+5, ACCENT2, false)

        // Sorts newest first. method_25402 repeats the same sort so a clicked row maps back to the
        // same run.
        val sorted = runs.sortedByDescending { it.runStart }
        // Clamped against the current list. For example, 20 runs allow scroll 0 to 5.
        scroll = scroll.coerceIn(0, maxOf(0, sorted.size - ROWS_VIS))
        for (i in scroll until minOf(scroll+ROWS_VIS, sorted.size)) {
            val run = sorted[i]
            val ry  = cY + 20 + (i - scroll) * ROW_H
            // Runs without runEnd show a dash instead of a duration.
            val time = run.runEnd?.let { StatsCalculator.formatTime(it - run.runStart) } ?: "—"
            val sc   = if (run.completed) GREEN else RED
            val st   = if (run.completed) "✓ Done" else "✗ Reset"
            val seed = "${run.seed}"
            if ((i - scroll) % 2 == 0) ctx.method_25294(cX, ry, cX+cW, ry+ROW_H, ROW_ALT)

            // The seed hit area covers the whole Seed column width, not just the text.
            val seedX = cols[2]; val seedW = cols[3]-cols[2]
            val seedHov = mouseX >= seedX && mouseX < seedX+seedW && mouseY >= ry && mouseY < ry+ROW_H
            val seedCol = if (seedHov) ACCENT2 else CYAN

            // The number is the run's position in the newest-first list, not a stored identifier.
            ctx.method_51433(field_22793,"${i+1}",    cols[0]+4, ry+2, DIM,   false)
            ctx.method_51433(field_22793, time,        cols[1]+4, ry+2, WHITE, false)
            ctx.method_51433(field_22793, seed,        cols[2]+4, ry+2, seedCol, false)
            // Underlines exactly the width of the rendered seed text.
            if (seedHov) ctx.method_25294(cols[2]+4, ry+ROW_H-2, cols[2]+4+field_22793.method_1727(seed), ry+ROW_H-1, seedCol)
            ctx.method_51433(field_22793, "${run.deathCount}", cols[3]+4, ry+2, WHITE, false)
            ctx.method_51433(field_22793, st,           cols[4]+4, ry+2, sc,   false)
            ctx.method_51433(field_22793, run.resetAt ?: "—", cols[5]+4, ry+2, GRAY, false)
            ctx.method_51433(field_22793, DATE_FMT.format(Instant.ofEpochMilli(run.runStart)), cols[6]+4, ry+2, GRAY, false)
            // Stores i - scroll. The click handler adds scroll back to find the run.
            seedRects.add(intArrayOf(seedX, ry, seedW, ROW_H, i - scroll))
        }
        // Shown only when more than 15 runs exist. For example, scroll 5 of 20 runs reads "6–20 /
        // 20".
        if (sorted.size > ROWS_VIS)
            ctx.method_51433(field_22793,
                "${scroll+1}–${minOf(scroll+ROWS_VIS, sorted.size)} / ${sorted.size}  ↑↓",
                cX+cW-110, cY+5, GRAY, false)
    }

    private fun drawAnalysis(ctx: class_332) {
        // No stats and no insights both lead to the same message.
        val s = stats ?: return empty(ctx, "Not enough data for analysis. Play more runs to unlock insights.")
        if (s.insights.isEmpty()) return empty(ctx, "Not enough data for analysis. Play more runs to unlock insights.")
        ctx.method_51433(field_22793, "Run Analysis  —  based on ${runs.size} recorded runs", cX, cY+2, GRAY, false)
        var y = cY + 18
        for (insight in s.insights) {
            // Insights longer than 90 characters get a taller card with two lines.
            val cardH = if (insight.length > 90) 36 else 26
            ctx.method_25294(cX, y, cX+cW, y+cardH, SURFACE)
            ctx.method_25294(cX, y, cX+3, y+cardH, ACCENT)
            ctx.method_25294(cX, y+cardH-1, cX+cW, y+cardH, BORDER)
            if (insight.length <= 90) {
                ctx.method_51433(field_22793, insight, cX+8, y+(cardH-8)/2, WHITE, false)
            } else {
                // Breaks at the last space at or before index 90. The second line starts after
                // that space, in a dimmer colour.
                val mid = insight.lastIndexOf(' ', 90)
                ctx.method_51433(field_22793, insight.substring(0, mid), cX+8, y+6,  WHITE, false)
                ctx.method_51433(field_22793, insight.substring(mid + 1), cX+8, y+18, GRAY, false)
            }
            y += cardH + 4
        }
    }

    /**
     * Centres the message horizontally on the panel and vertically in the content area.
     */
    private fun empty(ctx: class_332, msg: String) =
        ctx.method_25300(field_22793, msg, pX + pW / 2, cY + cH / 2 - 4, GRAY)

    /**
     * Hit-tests in priority order: tabs, confirm buttons, footer buttons, then seed cells. Each
     * hit consumes the click.
     */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean {
        tabRects.forEachIndexed { i, r ->
            if (mouseX >= r[0] && mouseX < r[0]+r[2] && mouseY >= r[1] && mouseY < r[1]+r[3]) {
                tab = i; scroll = 0; return true
            }
        }
        // The confirm buttons are checked before the footer buttons, so No wins where it overlaps
        // the hidden Clear Data button.
        if (clearConfirm) {
            confirmRects.forEach { r ->
                if (mouseX >= r[0] && mouseX < r[0]+r[2] && mouseY >= r[1] && mouseY < r[1]+r[3]) {
                    when (r[4]) {
                        // Yes wipes storage, then reload refreshes runs and stats so every tab
                        // reflects the empty state at once.
                        10 -> { RunStorage.clearAll(); reload(); clearConfirm = false; toast("All run data cleared") }
                        11 -> clearConfirm = false
                    }
                    return true
                }
            }
        }
        btnRects.forEach { r ->
            if (mouseX >= r[0] && mouseX < r[0]+r[2] && mouseY >= r[1] && mouseY < r[1]+r[3]) {
                when (r[4]) {
                    // Any exception from the export is caught and reported as a failure toast, not
                    // propagated.
                    0 -> try { ExportManager.exportHtml(); toast("✓ HTML report saved") } catch (e: Exception) { toast("✗ Export failed") }
                    1 -> try { ExportManager.exportCsv();  toast("✓ CSV file saved")    } catch (e: Exception) { toast("✗ Export failed") }
                    2 -> method_25419()
                    // Opens the confirm prompt for four seconds.
                    3 -> { clearConfirm = true; clearConfirmExpire = System.currentTimeMillis() + 4000 }
                }
                return true
            }
        }
        // Uses seedRects from the last drawn frame, which are filled only while History is shown.
        if (tab == 2) {
            val sorted = runs.sortedByDescending { it.runStart }
            seedRects.forEach { r ->
                if (mouseX >= r[0] && mouseX < r[0]+r[2] && mouseY >= r[1] && mouseY < r[1]+r[3]) {
                    val idx = scroll + r[4]
                    if (idx < sorted.size) {
                        val seed = "${sorted[idx].seed}"
                        // Passes the seed string to method_1455 on field_1774 of the class_310
                        // instance, and the toast reports it as copied.
                        class_310.method_1551().field_1774.method_1455(seed)
                        toast("✓ Copied: $seed")
                    }
                    return true
                }
            }
        }
        return super.method_25402(mouseX, mouseY, button)
    }

    override fun method_25401(mouseX: Double, mouseY: Double, scrollX: Double, scrollY: Double): Boolean {
        // Only History scrolls. A positive scrollY lowers the offset toward newer runs, clamped
        // with the same bound the draw uses.
        if (tab == 2) { scroll = (scroll - scrollY.toInt()).coerceIn(0, maxOf(0, runs.size - ROWS_VIS)); return true }
        return super.method_25401(mouseX, mouseY, scrollX, scrollY)
    }

    override fun method_25421() = false
}
