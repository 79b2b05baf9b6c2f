package dev.ralteria.speedrunstats

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.minecraft.class_310

/**
 * Owns the run in progress: starts it on joining a world, times the dimension splits each tick,
 * hands advancement splits to SplitDetector and stores the run when it ends.
 */
object RunTracker {
    var activeRun: RunData? = null
        private set

    fun register() {
        // startRun replaces any run still active without storing it.
        ClientPlayConnectionEvents.JOIN.register { _, _, _ ->
            if (ConfigManager.current.autoStart) startRun()
        }
        // Leaving the world counts as a reset at the split reached so far.
        ClientPlayConnectionEvents.DISCONNECT.register { _, _ -> stopRun(false, currentSplitName()) }
        ClientTickEvents.END_CLIENT_TICK.register { client ->
            val run = activeRun ?: return@register
            val player = client.field_1724 ?: return@register
            // The same path test as DeathScreenMixin; a split already set keeps its first time.
            val path = player.method_37908().method_27983().method_29177().method_12832()
            val now = System.currentTimeMillis()
            if (path.contains("nether")) run.netherEnter = run.netherEnter ?: now
            else if (path.contains("end")) run.endEnter = run.endEnter ?: now
            // Advancement splits are checked after the dimension splits of the same tick, with the
            // same run.
            SplitDetector.checkAdvancements(client, run)
        }
    }

    fun startRun() {
        // Without this reset, advancements done in the last run would not be taken again by the
        // new one.
        SplitDetector.reset()
        // Only a single-player world has a seed the client can read; elsewhere it is 0.
        val seed = class_310.method_1551().method_1576()?.method_30002()?.method_8412() ?: 0L
        activeRun = RunData(runStart = System.currentTimeMillis(), seed = seed)
        SpeedrunStatsClient.LOGGER.info("Run started: seed=$seed")
    }

    fun stopRun(completed: Boolean, resetAt: String? = null) {
        // With no run active nothing is stored, so F6 or leaving between runs writes no entry.
        val run = activeRun ?: return
        // SplitDetector sets runEnd on the dragon kill; that time is kept.
        run.runEnd = run.runEnd ?: System.currentTimeMillis()
        run.completed = completed
        run.resetAt = resetAt
        // activeRun is cleared only after saving; if the save throws, the run stays active.
        RunStorage.save(run)
        activeRun = null
        SpeedrunStatsClient.LOGGER.info("Run stopped: completed=$completed, resetAt=$resetAt")
    }

    /** The split reached last, named as StatsCalculator names them; "none" before any. */
    fun currentSplitName(): String {
        val run = activeRun ?: return "none"
        // Ordered by time, not by list place: bastion at 5_000 and nether at 10_000 give "nether".
        // Equal times keep list order, so the later name wins.
        return listOf(
            "nether" to run.netherEnter,
            "bastion" to run.bastionEnter,
            "fortress" to run.fortressEnter,
            "stronghold" to run.strongholdEnter,
            "end_enter" to run.endEnter
        ).filter { it.second != null }.sortedBy { it.second }.lastOrNull()?.first ?: "none"
    }

    fun onPlayerDeath(dim: String, x: Double, y: Double, z: Double, cause: String) {
        val run = activeRun ?: return
        run.deaths += DeathEntry(System.currentTimeMillis(), dim, x, y, z, cause)
        // deathCount always equals the number of entries, so it follows the list.
        run.deathCount = run.deaths.size
    }
}
