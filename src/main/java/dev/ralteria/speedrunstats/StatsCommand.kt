/*
 * Registers the client-side /ss command tree and renders run statistics, the personal best, split
 * summaries, the live run and settings as styled, clickable chat lines. register() hooks
 * ClientCommandRegistrationCallback, so the tree is built only when that event fires. Each branch
 * of the tree calls one of the private show, export or clear methods, which read from RunStorage,
 * StatsCalculator, RunTracker, ConfigManager or ExportManager and then send lines through the
 * command source. Config subcommands change ConfigManager.current, persist it with save() and
 * redraw the config view, whose buttons fill in the matching subcommand text. The helpers at the
 * end build every line, so their padding and styling keep all views aligned.
 */
package dev.ralteria.speedrunstats

import com.mojang.brigadier.CommandDispatcher
import com.mojang.brigadier.arguments.BoolArgumentType
import com.mojang.brigadier.arguments.IntegerArgumentType
import com.mojang.brigadier.arguments.StringArgumentType

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource
import net.minecraft.class_124
import net.minecraft.class_2558
import net.minecraft.class_2561
import net.minecraft.class_2568
import net.minecraft.class_310
import net.minecraft.class_5250

/**
 * Holds no state of its own; every view reads storage, the tracker or the config at the moment its
 * command runs.
 */
object StatsCommand {
    /**
     * Each call adds another listener to the registration event, so this is meant to run once
     * during client setup.
     */
    fun register() {
        ClientCommandRegistrationCallback.EVENT.register { dispatcher, _ ->
            registerCommands(dispatcher)
        }
    }

    /**
     * Every handler returns 1 to Brigadier as its success count; only the position handler returns
     * 0, for an unknown name. A node with both executes and children runs its own handler when no
     * further word follows, e.g. /ss export shows the export menu while /ss export csv exports.
     */
    private fun registerCommands(dispatcher: CommandDispatcher<FabricClientCommandSource>) {
        dispatcher.register(
            ClientCommandManager.literal("ss")
                .executes { ctx -> showMenu(ctx.source); 1 }
                .then(ClientCommandManager.literal("stats").executes { ctx -> showStats(ctx.source); 1 })
                .then(ClientCommandManager.literal("best").executes { ctx -> showBest(ctx.source); 1 })
                .then(ClientCommandManager.literal("splits").executes { ctx -> showSplits(ctx.source); 1 })
                .then(ClientCommandManager.literal("current").executes { ctx -> showCurrent(ctx.source); 1 })
                .then(ClientCommandManager.literal("clear").executes { ctx -> clearData(ctx.source); 1 })
                .then(
                    ClientCommandManager.literal("export")
                        .executes { ctx -> exportMenu(ctx.source); 1 }
                        .then(ClientCommandManager.literal("html").executes { ctx -> exportHtml(ctx.source); 1 })
                        .then(ClientCommandManager.literal("csv").executes { ctx -> exportCsv(ctx.source); 1 })
                )
                .then(
                    ClientCommandManager.literal("screen")
                        .executes {
                            // The screen is opened from a block handed to execute on the instance
                            // from method_1551 rather than inline in this handler, and the handler
                            // returns 1 without waiting for that block.
                            class_310.method_1551().execute {
                                class_310.method_1551().method_1507(StatsScreen())
                            }
                            1
                        }
                )
                .then(
                    ClientCommandManager.literal("config")
                        .executes { ctx -> showConfig(ctx.source); 1 }
                        .then(
                            ClientCommandManager.literal("hud")
                                .then(
                                    ClientCommandManager.argument("enabled", BoolArgumentType.bool())
                                        .executes { ctx ->
                                            ConfigManager.current.hudEnabled =
                                                BoolArgumentType.getBool(ctx, "enabled")
                                            // save() takes no arguments, so it must follow the
                                            // assignment for the new flag to be part of what it
                                            // stores.
                                            ConfigManager.save()
                                            // Only the hud handler echoes the new value as its own
                                            // line before redrawing the whole config view, so the
                                            // value appears twice.
                                            ctx.source.sendFeedback(
                                                line("hud", ConfigManager.current.hudEnabled.toString())
                                            )
                                            showConfig(ctx.source)
                                            1
                                        }
                                )
                        )
                        .then(
                            ClientCommandManager.literal("position")
                                .then(ClientCommandManager.argument("position", StringArgumentType.word())
                                    .executes { ctx ->
                                        val raw = StringArgumentType.getString(ctx, "position")
                                            .uppercase()
                                        // These four names must match the preset buttons in
                                        // showConfig, which send exactly these strings.
                                        val valid = setOf("TOP_LEFT","TOP_RIGHT","BOTTOM_LEFT","BOTTOM_RIGHT")
                                        // The argument was uppercased first, so top_left and
                                        // Top_Left both pass; anything else, such as center, lists
                                        // the allowed names and returns 0 with the config left
                                        // unchanged.
                                        if (raw !in valid) {
                                            ctx.source.sendFeedback(
                                                class_2561.method_43470("Valid: ${valid.joinToString(", ")}")
                                                    .method_27692(class_124.field_1061)
                                            )
                                            return@executes 0
                                        }
                                        // The uppercased form is stored, so a position set here is
                                        // always one of the four names.
                                        ConfigManager.current.hudPosition = raw
                                        ConfigManager.save()
                                        // Redrawing after save lets the player see the values that
                                        // were just stored.
                                        showConfig(ctx.source)
                                        1
                                    })
                        )
                        .then(
                            ClientCommandManager.literal("opacity")
                                .then(ClientCommandManager.argument("value", IntegerArgumentType.integer(0, 255))
                                    .executes { ctx ->
                                        ConfigManager.current.hudOpacity = IntegerArgumentType.getInteger(ctx, "value")
                                        // IntegerArgumentType.integer(0, 255) makes Brigadier
                                        // reject out-of-range input while parsing, so /ss config
                                        // opacity 300 never reaches this handler and nothing is
                                        // saved.
                                        ConfigManager.save()
                                        showConfig(ctx.source)
                                        1
                                    })
                        )
                        .then(
                            ClientCommandManager.literal("pace_colors")
                                .then(ClientCommandManager.argument("enabled", BoolArgumentType.bool())
                                    .executes { ctx ->
                                        ConfigManager.current.showPaceColors = BoolArgumentType.getBool(ctx, "enabled")
                                        // Same mutate, save, redraw order as the other boolean
                                        // settings.
                                        ConfigManager.save()
                                        showConfig(ctx.source)
                                        1
                                    })
                        )
                        .then(
                            ClientCommandManager.literal("deaths")
                                .then(ClientCommandManager.argument("enabled", BoolArgumentType.bool())
                                    .executes { ctx ->
                                        ConfigManager.current.showDeaths = BoolArgumentType.getBool(ctx, "enabled")
                                        // The literal is deaths while showConfig labels the row
                                        // show_deaths; the row's buttons send /ss config deaths so
                                        // they reach this node.
                                        ConfigManager.save()
                                        showConfig(ctx.source)
                                        1
                                    })
                        )
                        .then(
                            ClientCommandManager.literal("auto_start")
                                .then(ClientCommandManager.argument("enabled", BoolArgumentType.bool())
                                    .executes { ctx ->
                                        ConfigManager.current.autoStart = BoolArgumentType.getBool(ctx, "enabled")
                                        // The setting is only stored here; this file does not read
                                        // autoStart anywhere else.
                                        ConfigManager.save()
                                        showConfig(ctx.source)
                                        1
                                    })
                        )
                )
        )
    }

    // ── Main menu ──────────────────────────────────────────────────────────────
    private fun showMenu(source: FabricClientCommandSource) {
        // Menu items run their command on click, per menuItem, and the dividers group the viewing,
        // exporting and settings entries.
        source.sendFeedback(header("SpeedrunStats"))
        source.sendFeedback(menuItem("Stats",   "Overview statistics",    "/ss stats"))
        source.sendFeedback(menuItem("Best",    "Personal best run detail","/ss best"))
        source.sendFeedback(menuItem("Splits",  "Split analysis",         "/ss splits"))
        source.sendFeedback(menuItem("Current", "Live current run",        "/ss current"))
        source.sendFeedback(div())
        source.sendFeedback(menuItem("Export HTML", "HTML report",         "/ss export html"))
        source.sendFeedback(menuItem("Export CSV",  "CSV data",            "/ss export csv"))
        source.sendFeedback(div())
        source.sendFeedback(menuItem("Config",  "Settings",               "/ss config"))
        source.sendFeedback(menuItem("Screen",  "Open full stats GUI",    "/ss screen"))
        source.sendFeedback(div())
        // Clear uses the same style as the Failed messages instead of the default; clicking it
        // runs /ss clear at once, and clearData has no confirmation step.
        source.sendFeedback(
            menuItem("Clear", "Delete all run data", "/ss clear", class_124.field_1061)
        )
    }

    // ── Stats ──────────────────────────────────────────────────────────────────
    private fun showStats(source: FabricClientCommandSource) {
        // The empty check comes before compute, so compute is never called with an empty list from
        // this view.
        val runs  = RunStorage.loadAll()
        if (runs.isEmpty()) {
            source.sendFeedback(class_2561.method_43470("No runs recorded yet.")
                .method_27692(class_124.field_1054))
            return
        }
        val s = StatsCalculator.compute(runs)
        source.sendFeedback(header("Overview"))
        source.sendFeedback(line("Total runs",    s.totalRuns.toString()))
        source.sendFeedback(line("Completed",     s.completedRuns.toString()))
        source.sendFeedback(line("Resets",        s.resetRuns.toString()))
        // Nullable aggregates print an em dash, and formatTime is called only when a value exists.
        source.sendFeedback(line("Best time",     s.bestTimeMs?.let { StatsCalculator.formatTime(it) } ?: "—"))
        source.sendFeedback(line("Avg time",      s.avgTimeMs?.let  { StatsCalculator.formatTime(it) } ?: "—"))
        source.sendFeedback(line("Total deaths",  s.totalDeaths.toString()))
        // %.2f always gives two decimals, e.g. an average of 1.5 prints as 1.50; String.format
        // uses the default locale, so the separator may be a comma.
        source.sendFeedback(line("Avg deaths/run", "%.2f".format(s.avgDeathsPerRun)))
        source.sendFeedback(line("Most reset at", s.mostCommonResetAt ?: "—"))
        source.sendFeedback(backToMenu())
    }

    // ── Best run ───────────────────────────────────────────────────────────────
    private fun showBest(source: FabricClientCommandSource) {
        // Only completed runs can be the personal best; reset runs are dropped before the minimum
        // is chosen.
        val runs = RunStorage.loadAll().filter { it.completed }
        if (runs.isEmpty()) {
            source.sendFeedback(class_2561.method_43470("No completed runs yet.")
                .method_27692(class_124.field_1054))
            return
        }
        // Picks the smallest runEnd minus runStart, e.g. a run from 1000 to 61000 ms (60000) beats
        // one from 5000 to 95000 (90000). A missing runEnd counts as Long.MAX_VALUE, so such a run
        // is chosen only when no completed run has an end time.
        val best = runs.minBy { (it.runEnd ?: Long.MAX_VALUE) - it.runStart }
        source.sendFeedback(header("Personal Best"))
        source.sendFeedback(line("Time",     StatsCalculator.formatTime((best.runEnd ?: 0L) - best.runStart)))
        source.sendFeedback(line("Seed",     best.seed.toString()))
        source.sendFeedback(line("Deaths",   best.deathCount.toString()))
        // Milestones are subtracted from runStart to show offsets into the run; missing milestones
        // are left out entirely, unlike showCurrent, which prints a dash.
        best.netherEnter?.let      { source.sendFeedback(line("Nether",      StatsCalculator.formatTime(it - best.runStart))) }
        best.bastionEnter?.let     { source.sendFeedback(line("Bastion",     StatsCalculator.formatTime(it - best.runStart))) }
        best.fortressEnter?.let    { source.sendFeedback(line("Fortress",    StatsCalculator.formatTime(it - best.runStart))) }
        best.strongholdEnter?.let  { source.sendFeedback(line("Stronghold",  StatsCalculator.formatTime(it - best.runStart))) }
        best.endEnter?.let         { source.sendFeedback(line("End Enter",   StatsCalculator.formatTime(it - best.runStart))) }
        source.sendFeedback(backToMenu())
    }

    // ── Splits ─────────────────────────────────────────────────────────────────
    private fun showSplits(source: FabricClientCommandSource) {
        // compute receives every stored run, not only completed ones; an empty splits list is the
        // only thing that triggers the no-data message here.
        val stats = StatsCalculator.compute(RunStorage.loadAll())
        if (stats.splits.isEmpty()) {
            source.sendFeedback(class_2561.method_43470("No split data available.")
                .method_27692(class_124.field_1054))
            return
        }
        source.sendFeedback(header("Split Analysis"))
        // padEnd(12) lines up the figures for names of up to 12 characters; longer names are not
        // cut and push their row right, and sampleCount is printed in parentheses after worst.
        stats.splits.forEach { s ->
            source.sendFeedback(
                class_2561.method_43470("  ${s.splitName.padEnd(12)}")
                    .method_27692(class_124.field_1075)
                    .method_10852(class_2561.method_43470(
                        "best=${StatsCalculator.formatTime(s.bestMs)}  " +
                                "avg=${StatsCalculator.formatTime(s.avgMs)}  " +
                                "worst=${StatsCalculator.formatTime(s.worstMs)}  " +
                                "(${s.sampleCount})"
                    ).method_27692(class_124.field_1068))
            )
        }
        source.sendFeedback(backToMenu())
    }

    // ── Current run ────────────────────────────────────────────────────────────
    private fun showCurrent(source: FabricClientCommandSource) {
        // activeRun is read once into a local, so every line below describes the same run object;
        // the return inside run leaves showCurrent because run is inline.
        val run = RunTracker.activeRun ?: run {
            source.sendFeedback(class_2561.method_43470("No active run.")
                .method_27692(class_124.field_1054))
            return
        }
        // Elapsed is wall-clock time since runStart at the moment of the command, e.g. runStart
        // 10000 with now at 70000 gives 60000 ms; the chat line does not update afterward.
        val elapsed = System.currentTimeMillis() - run.runStart
        source.sendFeedback(header("Current Run"))
        source.sendFeedback(line("Elapsed",   StatsCalculator.formatTime(elapsed)))
        source.sendFeedback(line("Deaths",    run.deathCount.toString()))
        source.sendFeedback(line("Nether",    run.netherEnter?.let    { StatsCalculator.formatTime(it - run.runStart) } ?: "—"))
        source.sendFeedback(line("Bastion",   run.bastionEnter?.let   { StatsCalculator.formatTime(it - run.runStart) } ?: "—"))
        source.sendFeedback(line("Fortress",  run.fortressEnter?.let  { StatsCalculator.formatTime(it - run.runStart) } ?: "—"))
        source.sendFeedback(line("Stronghold",run.strongholdEnter?.let{ StatsCalculator.formatTime(it - run.runStart) } ?: "—"))
        source.sendFeedback(line("End Enter", run.endEnter?.let       { StatsCalculator.formatTime(it - run.runStart) } ?: "—"))
        source.sendFeedback(backToMenu())
    }

    // ── Config ─────────────────────────────────────────────────────────────────
    private fun showConfig(source: FabricClientCommandSource) {
        // The handlers above save before calling this, so the values read here are the ones just
        // written.
        val cfg = ConfigManager.current

        source.sendFeedback(header("Config"))

        // HUD toggle
        source.sendFeedback(configBoolLine("hud",         cfg.hudEnabled,       "/ss config hud"))
        // Each baseCmd must equal the registered literal path, because the buttons only append
        // true or false to it; the displayed key may differ, as show_deaths does.
        source.sendFeedback(configBoolLine("pace_colors", cfg.showPaceColors,   "/ss config pace_colors"))
        source.sendFeedback(configBoolLine("show_deaths", cfg.showDeaths,       "/ss config deaths"))
        source.sendFeedback(configBoolLine("auto_start",  cfg.autoStart,        "/ss config auto_start"))

        source.sendFeedback(div())

        // Position — preset buttons
        source.sendFeedback(line("position", cfg.hudPosition))
        // The buttons carry exactly the strings in the position handler's valid set, so clicking
        // one and sending it always passes the check.
        source.sendFeedback(
            class_2561.method_43470("  Set pos: ").method_27692(class_124.field_1080)
                .method_10852(suggestBtn("TOP_LEFT",     "/ss config position TOP_LEFT"))
                .method_10852(class_2561.method_43470(" "))
                .method_10852(suggestBtn("TOP_RIGHT",    "/ss config position TOP_RIGHT"))
                .method_10852(class_2561.method_43470(" "))
                .method_10852(suggestBtn("BOTTOM_LEFT",  "/ss config position BOTTOM_LEFT"))
                .method_10852(class_2561.method_43470(" "))
                .method_10852(suggestBtn("BOTTOM_RIGHT", "/ss config position BOTTOM_RIGHT"))
        )

        source.sendFeedback(div())

        // Opacity — slider-like buttons
        source.sendFeedback(line("opacity", cfg.hudOpacity.toString()))
        // The presets 0, 128, 200 and 255 all lie inside the 0 to 255 range that the opacity
        // argument accepts.
        source.sendFeedback(
            class_2561.method_43470("  Set opacity: ").method_27692(class_124.field_1080)
                .method_10852(suggestBtn("0",   "/ss config opacity 0"))
                .method_10852(class_2561.method_43470(" "))
                .method_10852(suggestBtn("128", "/ss config opacity 128"))
                .method_10852(class_2561.method_43470(" "))
                .method_10852(suggestBtn("200", "/ss config opacity 200"))
                .method_10852(class_2561.method_43470(" "))
                .method_10852(suggestBtn("255", "/ss config opacity 255"))
        )

        source.sendFeedback(backToMenu())
    }

    // ── Export ─────────────────────────────────────────────────────────────────
    private fun exportMenu(source: FabricClientCommandSource) {
        // These entries run the same commands as the export items in the main menu.
        source.sendFeedback(header("Export"))
        source.sendFeedback(menuItem("HTML",  "Report — open in browser",  "/ss export html"))
        source.sendFeedback(menuItem("CSV",   "Raw data for spreadsheets", "/ss export csv"))
        source.sendFeedback(backToMenu())
    }

    // ── Clear ──────────────────────────────────────────────────────────────────
    private fun clearData(source: FabricClientCommandSource) {
        // clearAll runs before the message, so the text follows a finished call; unlike the export
        // methods there is no try, so any exception from it leaves the handler.
        RunStorage.clearAll()
        source.sendFeedback(class_2561.method_43470("All run data cleared.")
            .method_27692(class_124.field_1061))
        source.sendFeedback(backToMenu())
    }

    private fun exportHtml(source: FabricClientCommandSource) {
        try {
            // Any Exception becomes a Failed line with its message, which prints as null when the
            // exception has none; the menu link is sent on both paths.
            val path = ExportManager.exportHtml()
            source.sendFeedback(class_2561.method_43470("✓ HTML: $path").method_27692(class_124.field_1060))
        } catch (e: Exception) {
            source.sendFeedback(class_2561.method_43470("Failed: ${e.message}").method_27692(class_124.field_1061))
        }
        source.sendFeedback(backToMenu())
    }

    private fun exportCsv(source: FabricClientCommandSource) {
        try {
            // Same pattern as exportHtml: the path on success, the message on failure.
            val path = ExportManager.exportCsv()
            source.sendFeedback(class_2561.method_43470("✓ CSV: $path").method_27692(class_124.field_1060))
        } catch (e: Exception) {
            source.sendFeedback(class_2561.method_43470("Failed: ${e.message}").method_27692(class_124.field_1061))
        }
        source.sendFeedback(backToMenu())
    }

    // ── Helpers ────────────────────────────────────────────────────────────────

    // Bool toggle with ON/OFF green/red + click buttons
    private fun configBoolLine(key: String, current: Boolean, baseCmd: String): class_2561 {
        // The button that matches the current value gets the highlight style, and the other gets
        // the dimmed style that div also uses. Both buttons only fill the chat box with baseCmd
        // plus the value, as the hover text Click then Enter says, so nothing changes until the
        // player sends it.
        val trueBtn  = class_2561.method_43470(" [true] ")
            .method_27692(if (current) class_124.field_1060 else class_124.field_1063)
            .method_27694 { it.method_10958(class_2558(class_2558.class_2559.field_11745, "$baseCmd true"))
                .method_10949(class_2568(class_2568.class_5247.field_24342, class_2561.method_43470("Click then Enter"))) }
        val falseBtn = class_2561.method_43470("[false]")
            .method_27692(if (!current) class_124.field_1061 else class_124.field_1063)
            .method_27694 { it.method_10958(class_2558(class_2558.class_2559.field_11745, "$baseCmd false"))
                .method_10949(class_2568(class_2568.class_5247.field_24342, class_2561.method_43470("Click then Enter"))) }
        // ON and OFF are both padded to four characters, so the buttons after them start at the
        // same column on every row.
        val status   = if (current) class_2561.method_43470("ON  ").method_27692(class_124.field_1060)
        else class_2561.method_43470("OFF ").method_27692(class_124.field_1061)
        // Padding the key to 14 matches line(), so toggle rows align with the plain key and value
        // rows.
        return class_2561.method_43470("  ${key.padEnd(14)}: ").method_27692(class_124.field_1080)
            .method_10852(status).method_10852(trueBtn).method_10852(falseBtn)
    }

    // Clickable suggest-command button
    private fun suggestBtn(label: String, command: String): class_5250 =
        class_2561.method_43470("[$label]")
            .method_27692(class_124.field_1075)
            .method_27694 { it.method_10958(class_2558(class_2558.class_2559.field_11745, command))
                .method_10949(class_2568(class_2568.class_5247.field_24342, class_2561.method_43470("Click then Enter"))) }

    // Menu item with click-to-run + hover tooltip
    private fun menuItem(label: String, tooltip: String, command: String,
                         color: class_124 = class_124.field_1075): class_2561 =
        class_2561.method_43470("  [ $label ]")
            .method_27692(color)
            .method_27694 { it.method_10958(class_2558(class_2558.class_2559.field_11750, command))
                .method_10949(class_2568(class_2568.class_5247.field_24342,
                    class_2561.method_43470(tooltip).method_27692(class_124.field_1080))) }

    // Back link
    private fun backToMenu(): class_2561 =
        class_2561.method_43470("  « menu")
            .method_27692(class_124.field_1063)
            .method_27694 { it.method_10958(class_2558(class_2558.class_2559.field_11750, "/ss")) }

    // Divider line
    private fun div(): class_2561 =
        class_2561.method_43470("  \u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500")
            .method_27692(class_124.field_1063)

    /**
     * method_27695 applies two formatting values to the title at once; the header takes no click
     * event.
     */
    private fun header(title: String): class_2561 =
        class_2561.method_43470("━━ $title ━━")
            .method_27695(class_124.field_1065, class_124.field_1067)

    /**
     * Keys are padded to 14 characters, e.g. hud becomes hud followed by 11 spaces, so values line
     * up; longer keys are not truncated, and key and value are styled separately and then
     * appended.
     */
    private fun line(key: String, value: String): class_2561 =
        class_2561.method_43470("  ${key.padEnd(14)}: ").method_27692(class_124.field_1080)
            .method_10852(class_2561.method_43470(value).method_27692(class_124.field_1068))
}
