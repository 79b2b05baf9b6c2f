/*
 * Drives the ss client command as chat would, through TestGame.chat, which returns the lines a
 * command printed, and checks each view, config setter, clear and export against runs written
 * straight into RunStorage. Each test starts from TestGame.fresh(), so no runs, config or exports
 * carry over. The expected strings are exact, padding included, so any change to a label's width
 * in the command output breaks them.
 */
package dev.ralteria.speedrunstats

import com.google.gson.Gson
import com.mojang.brigadier.exceptions.CommandSyntaxException
import dev.ralteria.speedrunstats.TestGame.chat
import dev.ralteria.speedrunstats.TestGame.exports
import dev.ralteria.speedrunstats.TestGame.play
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource
import net.minecraft.client.main.Main
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class ChatCommandsTest {
    @BeforeEach
    fun setUp() = TestGame.fresh()

    /**
     * Saved in an order other than start order, so the CSV check below shows that rows are sorted
     * by runStart. The totals are 01:40.000 for seed 22, 01:30.000 for seed 11 and a 20 s reset
     * for seed 33, with 2, 0 and 1 deaths.
     */
    private fun storeRuns() {
        RunStorage.save(RunData(runStart = 200_000, seed = 22, runEnd = 300_000, completed = true, netherEnter = 210_000, deathCount = 2))
        RunStorage.save(RunData(runStart = 100_000, seed = 11, runEnd = 190_000, completed = true, netherEnter = 130_000, bastionEnter = 150_000))
        RunStorage.save(RunData(runStart = 400_000, seed = 33, runEnd = 420_000, resetAt = "bastion", deathCount = 1))
    }

    @Test
    fun `the chat views print the stored runs' figures, or their empty lines`() {
        assertEquals(listOf("No runs recorded yet."), chat("ss stats"))
        assertEquals(listOf("No completed runs yet."), chat("ss best"))
        assertEquals(listOf("No split data available."), chat("ss splits"))
        assertEquals(listOf("No active run."), chat("ss current"))
        assertTrue("  [ Export CSV ]" in chat("ss"))

        storeRuns()
        val stats = chat("ss stats")
        // 01:30.000 is seed 11's 190 000 − 100 000. The average deaths is (2 + 0 + 1) / 3 = 1.00.
        // The one reset happened at bastion.
        assertTrue("  Best time     : 01:30.000" in stats)
        assertTrue("  Resets        : 1" in stats)
        assertTrue("  Avg deaths/run: 1.00" in stats)
        assertTrue("  Most reset at : bastion" in stats)
        val best = chat("ss best")
        assertTrue("  Seed          : 11" in best)
        assertTrue("  Bastion       : 00:50.000" in best)
        // Index 1 is the first split row. Nether is 10 s in seed 22 and 30 s in seed 11, which
        // gives best 10, average 20 and worst 30 over 2 samples. The reset run has no nether
        // split.
        assertEquals("  nether      best=00:10.000  avg=00:20.000  worst=00:30.000  (2)", chat("ss splits")[1])

        // ss current reads the live run: after a tick in the nether, Nether has a time, and
        // Bastion, not reached yet, shows a dash.
        play("join 4", "dim minecraft:the_nether", "tick")
        val current = chat("ss current")
        assertTrue(current.any { it.startsWith("  Nether        : 00:0") })
        assertTrue("  Bastion       : —" in current)
    }

    @Test
    fun `each config setter saves its value, a bad position is refused and kept`() {
        chat("ss config hud false")
        chat("ss config position bottom_left")
        chat("ss config opacity 128")
        chat("ss config pace_colors false")
        chat("ss config deaths false")
        chat("ss config auto_start false")
        val saved = Gson().fromJson(TestGame.modDir.resolve("config.json").readText(), ModConfig::class.java)
        // Lowercase bottom_left is stored as BOTTOM_LEFT. The fourth value is not set by any
        // command here and keeps its default.
        assertEquals(ModConfig(false, "BOTTOM_LEFT", 128, 1.0f, false, false, false), saved)

        val lines = mutableListOf<String>()
        // An unknown position returns 0 and prints the valid names, and the saved position stays
        // as it was.
        assertEquals(0, Main.dispatcher.execute("ss config position middle", FabricClientCommandSource { lines += it.getString() }))
        assertEquals(listOf("Valid: TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT"), lines)
        assertEquals("BOTTOM_LEFT", ConfigManager.current.hudPosition)
        // Opacity 256 fails while the argument is parsed, before the setter runs, because 256 is
        // above the integer argument's upper bound.
        assertThrows(CommandSyntaxException::class.java) { chat("ss config opacity 256") }

        // With auto_start off, joining a world starts no run.
        play("join 3", "tick")
        assertNull(RunTracker.activeRun)
    }

    @Test
    fun `an empty config file falls back to defaults and is rewritten, a broken one is kept as it is`() {
        val file = TestGame.modDir.resolve("config.json")
        // Setting opacity first makes the current config differ from the defaults, so the equality
        // after load shows that load replaced it.
        chat("ss config opacity 3")
        file.writeText("")
        ConfigManager.load()
        assertEquals(ModConfig(), ConfigManager.current)
        assertEquals(ModConfig(), Gson().fromJson(file.readText(), ModConfig::class.java))

        chat("ss config opacity 3")
        // This adds a comma after the last pretty-printed true. Load then falls back to defaults
        // but, unlike the empty case, leaves the file's text untouched.
        val broken = file.readText().replace("true\n}", "true,\n}")
        file.writeText(broken)
        ConfigManager.load()
        assertEquals(ModConfig(), ConfigManager.current)
        assertEquals(broken, file.readText())
    }

    @Test
    fun `clear empties the stored runs`() {
        storeRuns()
        // The chat line is the command's own message, not the "All runs cleared." that
        // RunStorage.clearAll logs.
        assertEquals("All run data cleared.", chat("ss clear").first())
        assertTrue(RunStorage.loadAll().isEmpty())
    }

    @Test
    fun `the CSV export has one row a run, oldest first, and the HTML report the cards and history`() {
        storeRuns()
        assertTrue(chat("ss export csv").first().startsWith("✓ CSV: "))
        // Only files with the csv extension count. single() would fail if an earlier export were
        // still in the folder, which fresh() prevents.
        val csv = exports("csv").single().readLines()
        assertEquals("date,seed,completed,total_time,nether,bastion,fortress,stronghold,end_enter,deaths,reset_at", csv[0])
        // substringAfter cuts off the date column. Rows come in runStart order: seed 11 (100 000)
        // first, although seed 22 was saved first. Empty fields are splits that run never reached.
        assertEquals(listOf(
            "11,true,01:30.000,00:30.000,00:50.000,,,,0,",
            "22,true,01:40.000,00:10.000,,,,,2,",
            "33,false,00:20.000,,,,,,1,bastion"
        ), csv.drop(1).map { it.substringAfter(',') })

        assertTrue(chat("ss export html").first().startsWith("✓ HTML: "))
        val html = exports("html").single().readText()
        assertTrue("""<div class="label">Total Runs</div><div class="value">3</div>""" in html)
        assertTrue("""<div class="label">Personal Best</div><div class="value accent">01:30.000</div>""" in html)
        // The reset place bastion is shown capitalised as Bastion on the card.
        assertTrue("""<div class="label">Most Reset At</div><div class="value">Bastion</div>""" in html)
        // There is one seed cell per stored run, so three history rows.
        assertEquals(3, Regex("""<td class="seed"""").findAll(html).count())
    }
}
