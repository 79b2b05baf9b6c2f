/*
 * Plays runs line by line through TestGame.play (join, leave, dimension changes, advancements,
 * deaths, key presses) and checks what RunTracker holds and what RunStorage keeps afterwards.
 * Covers the entrypoint's registrations, a full run to the dragon kill, resets by key and by
 * leaving, death recording and the storage round trip.
 */
package dev.ralteria.speedrunstats

import dev.ralteria.speedrunstats.TestGame.chat
import dev.ralteria.speedrunstats.TestGame.play
import com.google.gson.Gson
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class RunTrackingTest {
    @BeforeEach
    fun setUp() = TestGame.fresh()

    @Test
    fun `the entrypoint loads config and registers the command, keys, HUD and run tracking`() {
        assertEquals(ModConfig(), Gson().fromJson(TestGame.configAtStart, ModConfig::class.java))
        assertEquals("━━ SpeedrunStats ━━", chat("ss").first())
        // 295, 296 and 297 are the GLFW key codes of F6, F7 and F8, registered in that order.
        assertEquals(listOf(295, 296, 297), KeyBindingHelper.bindings.map { it.code })

        play("join 7", "tick")
        // The number after join becomes the world seed that startRun reads.
        assertEquals(7L, RunTracker.activeRun?.seed)
        assertTrue(TestGame.frame().texts.any { it.text == "SpeedrunStats" })
    }

    @Test
    fun `a run played to the dragon kill is stored complete with its splits and deaths`() {
        play(
            "join 12345", "wait 5", "dim minecraft:the_nether", "tick",
            "wait 5", "advance minecraft:nether/find_bastion", "tick",
            "wait 5", "advance minecraft:nether/find_fortress", "tick",
            "pos 10.5 70 -3", "die", "respawn",
            "wait 5", "dim minecraft:overworld", "advance minecraft:story/follow_ender_eye", "tick",
            "wait 5", "dim minecraft:the_end", "tick",
            "wait 5", "advance minecraft:end/kill_dragon", "tick"
        )

        assertNull(RunTracker.activeRun)
        val run = RunStorage.loadAll().single()
        assertTrue(run.completed)
        assertEquals(12345L, run.seed)
        val splits = listOf(run.runStart, run.netherEnter, run.bastionEnter, run.fortressEnter,
            run.strongholdEnter, run.endEnter, run.runEnd)
        // sortedBy with !! throws if any split is null, and distinct drops equal times. So the
        // equality holds only when every split is set and each one is later than the one before.
        assertEquals(splits, splits.sortedBy { it!! }.distinct())
        assertEquals(1, run.deathCount)
        val death = run.deaths.single()
        // The death keeps the short dimension name and the position set by pos just before it.
        assertEquals(listOf("nether", 10.5, 70.0, -3.0), listOf(death.dimension, death.x, death.y, death.z))
    }

    @Test
    fun `F6 and leaving store the run as a reset at its last split, F6 with no run does nothing`() {
        play("join 1", "dim minecraft:the_nether", "tick", "wait 5",
            "advance minecraft:nether/find_bastion", "tick", "key F6", "tick")
        val reset = RunStorage.loadAll().single()
        assertEquals(false, reset.completed)
        assertEquals("bastion", reset.resetAt)
        val next = RunTracker.activeRun!!
        // F6 stores the run and starts the next one at once, and the new start is not before the
        // stored end.
        assertTrue(next.runStart >= reset.runEnd!!)
        // The advancement already done is taken again by the new run: SplitDetector was reset.
        assertNotNull(next.bastionEnter)

        play("leave", "join 2", "leave")
        // Leaving stores the post-F6 run, reset at bastion. The run of world 2 reaches no split
        // and is stored at "none".
        assertEquals(listOf("bastion", "bastion", "none"), RunStorage.loadAll().map { it.resetAt })

        // With no world and no run, F6 stores nothing and starts nothing.
        play("key F6", "tick")
        assertEquals(3, RunStorage.loadAll().size)
        assertNull(RunTracker.activeRun)
    }

    @Test
    fun `a death is recorded once, with the dimension it happened in`() {
        play("join 1", "dim minecraft:the_end", "die")
        // The game runs init again on the open death screen when the window is resized.
        TestGame.client.method_1507(TestGame.client.field_1755)
        play("respawn", "dim minecraft:overworld", "die", "respawn", "leave")
        // Exactly two entries: the screen's second init added no death, and the end is stored as
        // "end".
        assertEquals(listOf("end", "overworld"), RunStorage.loadAll().single().deaths.map { it.dimension })
    }

    @Test
    fun `stored runs survive a reload and an unreadable file gives none`() {
        val runs = listOf(
            RunData(runStart = 1, seed = -5, runEnd = 9, completed = true, netherEnter = 4,
                deathCount = 1, deaths = mutableListOf(DeathEntry(3, "nether", 1.0, 2.0, 3.0, "unknown"))),
            RunData(runStart = 20, resetAt = "nether")
        )
        runs.forEach(RunStorage::save)
        // The equality relies on data-class equals across the Gson round trip, including the
        // negative seed, the death list and the null splits.
        assertEquals(runs, RunStorage.loadAll())

        TestGame.modDir.resolve("runs.json").writeText("[{ broken")
        // A partial JSON array gives an empty list, and the stats command prints its empty line
        // instead of failing.
        assertEquals(emptyList<RunData>(), RunStorage.loadAll())
        assertEquals("No runs recorded yet.", chat("ss stats").single())
    }
}
