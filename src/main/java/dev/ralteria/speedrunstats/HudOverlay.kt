/*
 * Registers a HUD callback that draws a panel for the active run, unless the stats screen is open
 * or the HUD is turned off in config. Each frame builds a list of rows: a title, the elapsed time,
 * five split rows and an optional death count. Each timed row is coloured against best split times
 * taken from all stored runs, which are held in cachedPb and recomputed at most every CACHE_TTL.
 * The panel height comes from the row count, its corner from hudPosition and its background alpha
 * from hudOpacity.
 */
package dev.ralteria.speedrunstats

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback
import net.minecraft.class_310
import net.minecraft.class_332

@Suppress("UnstableApiUsage")
object HudOverlay {

    private const val PAD = 5
    private const val LINE_H = 11
    private const val W = 112

    // High alpha (0xCC) = very opaque background
    private const val BG     = 0xCC0D0D0D.toInt()
    private const val BORDER = 0xFF2A2A2A.toInt()
    private const val ACCENT = 0xFFE8820C.toInt()   // orange accent line
    private const val TITLE  = 0xFFE8820C.toInt()
    private const val LABEL  = 0xFF666666.toInt()   // gray labels
    private const val WHITE  = 0xFFEEEEEE.toInt()
    private const val GREEN  = 0xFF33CC55.toInt()   // faster than PB
    private const val RED    = 0xFFCC3333.toInt()   // slower than PB
    private const val DIM    = 0xFF444444.toInt()   // upcoming split

    /**
     * Maps each split name to its best time, which may be null. The map is null until the first
     * render.
     */
    private var cachedPb: Map<String, Long?>? = null
    private var lastCache = 0L
    private const val CACHE_TTL = 5_000L

    fun register() {
        HudRenderCallback.EVENT.register { ctx, _ ->
            if (StatsScreen.isOpen) return@register
            if (!ConfigManager.current.hudEnabled) return@register
            render(ctx)
        }
    }

    private fun render(ctx: class_332) {
        val run = RunTracker.activeRun ?: return
        val client = class_310.method_1551()
        val font = client.field_1772
        val pb = getOrCachePb()
        val cfg = ConfigManager.current

        val elapsed = System.currentTimeMillis() - run.runStart

        // Build row data
        val rows = mutableListOf<Triple<String, String, Int>>() // label, value, valueColor

        rows += Triple("SpeedrunStats", "", TITLE)
        // The total time is compared with the end_kill best using a strict <, so an equal time is
        // red here. A split equal to its best is green, because the split rows use <=.
        rows += Triple("", StatsCalculator.formatTime(elapsed),
            if (cfg.showPaceColors && pb?.get("end_kill") != null)
                if (elapsed < pb["end_kill"]!!) GREEN else RED else WHITE)

        // Row labels differ from the PB keys in one case: "End" reads end_enter.
        listOf(
            Triple("Nether",     run.netherEnter,     pb?.get("nether")),
            Triple("Bastion",    run.bastionEnter,    pb?.get("bastion")),
            Triple("Fortress",   run.fortressEnter,   pb?.get("fortress")),
            Triple("Stronghold", run.strongholdEnter, pb?.get("stronghold")),
            Triple("End",        run.endEnter,        pb?.get("end_enter"))
        ).forEach { (label, split, pbMs) ->
            if (split == null) {
                // A split that has not been reached yet shows a dim dash and is never coloured.
                rows += Triple(label, "—", DIM)
                return@forEach
            }
            // Splits are stored as absolute timestamps. For example, netherEnter = runStart +
            // 185000 gives t = 185000.
            val t = split - run.runStart
            val col = if (cfg.showPaceColors && pbMs != null)
                if (t <= pbMs) GREEN else RED else WHITE
            rows += Triple(label, StatsCalculator.formatTime(t), col)
        }

        if (cfg.showDeaths) rows += Triple("Deaths", "${run.deathCount}", WHITE)

        // With deaths shown there are 8 rows, so panelH = 10 + 8 * 11 = 98.
        val panelH = PAD * 2 + rows.size * LINE_H

        // Position
        val sw = client.method_22683().method_4486()
        val sh = client.method_22683().method_4502()
        val margin = 5
        // Any unrecognised hudPosition string falls back to the top-left corner. For example, with
        // sw = 480, TOP_RIGHT gives ox = 480 - 112 - 5 = 363.
        val (ox, oy) = when (cfg.hudPosition) {
            "TOP_RIGHT"    -> (sw - W - margin) to margin
            "BOTTOM_LEFT"  -> margin to (sh - panelH - margin)
            "BOTTOM_RIGHT" -> (sw - W - margin) to (sh - panelH - margin)
            else           -> margin to margin          // TOP_LEFT
        }

        // Draw
        // The hudOpacity setting replaces the alpha of BG; the value is not range-checked, so
        // anything outside 0-255 gives a wrong colour.
        val bgColor = (cfg.hudOpacity shl 24) or 0x0D0D0D
        // With the default hudOpacity of 170 (0xAA), the fill colour is 0xAA0D0D0D.
        ctx.method_25294(ox, oy, ox + W, oy + panelH, bgColor)

        // Accent bar at top
        ctx.method_25294(ox, oy, ox + W, oy + 2, ACCENT)

        // Border
        ctx.method_25294(ox, oy + 2, ox + 1, oy + panelH, BORDER)
        // The side borders start at oy + 2, below the accent bar. The bottom edge spans the full
        // width.
        ctx.method_25294(ox + W - 1, oy + 2, ox + W, oy + panelH, BORDER)
        ctx.method_25294(ox, oy + panelH - 1, ox + W, oy + panelH, BORDER)

        // Rows
        rows.forEachIndexed { i, (label, value, valCol) ->
            val rowY = oy + PAD + i * LINE_H
            // Only row 0 gets the TITLE colour. The elapsed-time row has an empty label, so only
            // its value is drawn.
            if (label.isNotEmpty())
                ctx.method_51433(font, label, ox + PAD, rowY, if (i == 0) TITLE else LABEL, false)
            if (value.isNotEmpty()) {
                // Values are right-aligned by subtracting the text width from the panel's right
                // edge minus PAD.
                val vx = ox + W - PAD - font.method_1727(value)
                ctx.method_51433(font, value, vx, rowY, valCol, false)
            }
        }
    }

    private fun getOrCachePb(): Map<String, Long?>? {
        val now = System.currentTimeMillis()
        // Loading and computing stats runs only on the first call or once 5000 ms have passed. If
        // two splits share a name, associate keeps the last one.
        if (cachedPb == null || now - lastCache >= CACHE_TTL) {
            val stats = StatsCalculator.compute(RunStorage.loadAll())
            cachedPb = stats.splits.associate { it.splitName to it.bestMs }
            lastCache = now
        }
        return cachedPb
    }
}
