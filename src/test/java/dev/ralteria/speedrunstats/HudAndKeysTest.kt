/*
 * Renders the HUD through TestGame.frame() and checks its texts, colors and placement against a
 * stored personal best, then drives F7 and F8 through play("key ...").
 */
package dev.ralteria.speedrunstats

import dev.ralteria.speedrunstats.TestGame.chat
import dev.ralteria.speedrunstats.TestGame.client
import dev.ralteria.speedrunstats.TestGame.frame
import dev.ralteria.speedrunstats.TestGame.play
import net.minecraft.class_418
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class HudAndKeysTest {
    /**
     * These ARGB literals are above Int.MAX_VALUE, so Kotlin types them as Long. toInt() keeps the
     * bits, giving the negative Int colors that the frame reports.
     */
    private val green = 0xFF33CC55.toInt()
    private val red = 0xFFCC3333.toInt()
    private val dim = 0xFF444444.toInt()

    @BeforeEach
    fun setUp() = TestGame.fresh()

    @Test
    fun `the HUD shows the timer, splits against the PB and deaths, where and when it should`() {
        // The PB reaches the nether at 1 ms and the bastion at 10 minutes, so the live run's
        // nether is slower than the PB's and its bastion faster.
        RunStorage.save(RunData(runStart = 0, runEnd = 600_000, completed = true, netherEnter = 1, bastionEnter = 600_000))
        // The HUD rebuilds its PB cache at most every five seconds; a frame drawn by an earlier
        // test must not still be serving it.
        Thread.sleep(5_100)
        play("join 1", "wait 5", "dim minecraft:the_nether", "tick", "advance minecraft:nether/find_bastion", "tick")

        // Texts that share a y form one row, label first and then value.
        val rows = frame().texts.groupBy { it.y }.values.map { row -> row.map { it.text to it.color } }
        assertEquals(listOf("SpeedrunStats" to 0xFFE8820C.toInt()), rows[0])
        assertEquals(green, rows[1].single().second)
        assertEquals(red, rows[2][1].second)           // nether slower than the PB's
        assertEquals(green, rows[3][1].second)         // bastion faster
        assertEquals(listOf("Fortress", "—", "Stronghold", "—", "End", "—"), rows.subList(4, 7).flatten().map { it.first })
        assertEquals(dim, rows[4][1].second)
        assertEquals(listOf("Deaths", "0"), rows[7].map { it.first })

        chat("ss config position BOTTOM_RIGHT")
        val title = frame().texts.first()
        // At BOTTOM_RIGHT the title moves to 368, 172 on the 480 x 270 window.
        assertEquals(480 - 112 - 5 + 5 to 270 - 98 - 5 + 5, title.x to title.y)

        chat("ss config hud false")
        assertTrue(frame().texts.isEmpty())
        chat("ss config hud true")
        play("/ss screen")
        // With the stats screen open, the HUD's Deaths row is not drawn.
        assertTrue(frame().texts.none { it.text == "Deaths" })
    }

    @Test
    fun `F7 toggles the HUD and saves it, F8 opens the stats screen only over no screen`() {
        play("key F7", "tick")
        assertEquals(false, ConfigManager.current.hudEnabled)
        assertTrue(""""hudEnabled": false""" in TestGame.modDir.resolve("config.json").readText())
        play("key F7", "tick")
        assertEquals(true, ConfigManager.current.hudEnabled)

        // While the death screen is open, F8 leaves it in place. After respawning, with no screen
        // open, F8 opens StatsScreen.
        play("die", "key F8", "tick")
        assertTrue(client.field_1755 is class_418)
        play("respawn", "key F8", "tick")
        assertTrue(client.field_1755 is StatsScreen)
    }
}
