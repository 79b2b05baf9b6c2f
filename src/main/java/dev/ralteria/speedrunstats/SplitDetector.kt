package dev.ralteria.speedrunstats

import dev.ralteria.speedrunstats.mixin.ClientAdvancementsAccessor
import net.minecraft.class_310

/**
 * Detects speedrun split points by monitoring advancements.
 */
object SplitDetector {

    // Advancement ID → split name mapping
    private val SPLIT_ADVANCEMENTS = mapOf(
        "minecraft:nether/find_bastion" to "bastion",
        "minecraft:nether/find_fortress" to "fortress",
        "minecraft:story/follow_ender_eye" to "stronghold",
        "minecraft:end/kill_dragon" to "dragon_kill"
    )

    // Track which advancements we've already recorded
    private val recorded = mutableSetOf<String>()

    /**
     * Checks if any new split-triggering advancements are completed.
     */
    fun checkAdvancements(client: class_310, run: RunData) {
        // With no connection, e.g. outside a world, nothing is checked and no split is lost; the
        // next call retries.
        val connection = client.method_1562() ?: return
        val advancements = connection.method_2869()
        val progressMap = (advancements as ClientAdvancementsAccessor).progress

        for ((advId, splitName) in SPLIT_ADVANCEMENTS) {
            // Each advancement records at most once until reset(), so repeated polling never
            // re-fires stopRun.
            if (advId in recorded) continue

            // Find the advancement object
            val advancement = progressMap.entries.find {
                // Matches on the identifier's string form, so keys must be full "namespace:path"
                // IDs as in SPLIT_ADVANCEMENTS.
                it.key.comp_1919().toString() == advId
            } ?: continue

            // Partial progress is ignored; the split time is the first poll that sees the
            // advancement done, not the moment it was earned.
            if (advancement.value.method_740()) {
                // Advancement is fully complete
                recordSplit(run, splitName, System.currentTimeMillis())
                recorded.add(advId)
            }
        }
    }

    private fun recordSplit(run: RunData, splitName: String, time: Long) {
        when (splitName) {
            "bastion" -> run.bastionEnter = run.bastionEnter ?: time
            "fortress" -> run.fortressEnter = run.fortressEnter ?: time
            "stronghold" -> {
                // For stronghold, mark as "ender eye thrown"
                run.strongholdEnter = run.strongholdEnter ?: time
            }
            "dragon_kill" -> {
                // Unlike the other splits, runEnd is overwritten rather than kept if already set.
                run.runEnd = time
                run.completed = true
                // Stop the run
                RunTracker.stopRun(true)
                SpeedrunStatsClient.LOGGER.info(
                    "Run completed: time=${time - run.runStart}ms"
                )
            }
        }
        // Logged for every split name, including dragon_kill after the run was stopped.
        SpeedrunStatsClient.LOGGER.info(
            "Split recorded: $splitName at ${time - run.runStart}ms"
        )
    }

    /** Reset for a new run */
    fun reset() {
        // Without this, splits from a previous run would be skipped in the next one.
        recorded.clear()
    }
}
