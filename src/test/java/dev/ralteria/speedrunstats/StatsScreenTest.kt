/*
 * Opens StatsScreen with /ss screen and drives it by clicks at fixed window coordinates, checking
 * drawn text, pixel colors, the clipboard, export files and stored runs. The tab row sits at y 65
 * and the button row at y 235.
 */
package dev.ralteria.speedrunstats

import dev.ralteria.speedrunstats.TestGame.client
import dev.ralteria.speedrunstats.TestGame.exports
import dev.ralteria.speedrunstats.TestGame.frame
import dev.ralteria.speedrunstats.TestGame.play
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

/** Places on the 480 x 270 window: the panel starts at (43, 18) and is 394 x 234. */
class StatsScreenTest {
    @BeforeEach
    fun setUp() = TestGame.fresh()

    private fun drawn() = frame().texts.map { it.text }

    @Test
    fun `the stats screen switches tabs, copies seeds, exports and clears only on Yes`() {
        RunStorage.save(RunData(runStart = 1_000, seed = 111, runEnd = 60_000, completed = true, netherEnter = 50_000))
        RunStorage.save(RunData(runStart = 90_000, seed = 222, resetAt = "nether"))
        play("/ss screen")
        assertTrue("Total Runs" in drawn())

        play("click 280 65")
        assertTrue("Seed  (click to copy)" in drawn())
        // The clicked history row holds seed 222, the later of the two runs.
        play("click 200 112")
        assertEquals("222", client.field_1774.clipboard)
        play("click 190 65")
        val header = frame().texts.first { it.text == "Split" }
        // The green mark at a row's left edge goes to the stage with the fastest own segment.
        fun marked(row: Int) = frame().image.getRGB(header.x - 4, header.y + 16 + row * 13) and 0xFFFFFF == 0x33CC55
        // In the completed run, the nether segment is 49 000 and end_kill's is 10 000, so the
        // second row carries the mark.
        assertEquals(listOf(false, true), listOf(marked(0), marked(1)))
        play("click 380 65")
        assertTrue("Run Analysis  —  based on 2 recorded runs" in drawn())

        play("click 60 235", "click 160 235")
        assertEquals(1, exports("html").size)
        assertEquals(1, exports("csv").size)

        play("click 380 235")
        assertTrue("Delete all runs?" in drawn())
        // The first click opened the confirmation. 360 235 is the answer that keeps both runs, and
        // 300 235 the one that deletes them.
        play("click 360 235")
        assertEquals(2, RunStorage.loadAll().size)
        play("click 380 235", "click 300 235")
        assertTrue(RunStorage.loadAll().isEmpty())
        assertTrue("runs: 0" in drawn())

        // The button at 240 235 closes the screen and clears StatsScreen.isOpen.
        play("click 240 235")
        assertNull(client.field_1755)
        assertEquals(false, StatsScreen.isOpen)
    }
}
