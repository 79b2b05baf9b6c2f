/*
 * Registers three key bindings in one category, with default codes 295 to 297, and checks them at
 * the end of every client tick. Each while loop drains every queued press of its binding, so
 * several presses within one tick each take effect.
 */
package dev.ralteria.speedrunstats

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper
import net.minecraft.class_304
import net.minecraft.class_310
import net.minecraft.class_3675

@Suppress("UnstableApiUsage")
object KeyBindings {

    private const val CATEGORY = "key.category.speedrunstats"

    // Default keys: F6, F7, F8 (GLFW key codes)
    val resetRun: class_304 = KeyBindingHelper.registerKeyBinding(
        class_304("key.speedrunstats.reset_run", class_3675.class_307.field_1668, 295, CATEGORY)
    )
    val toggleHud: class_304 = KeyBindingHelper.registerKeyBinding(
        class_304("key.speedrunstats.toggle_hud", class_3675.class_307.field_1668, 296, CATEGORY)
    )
    val openStats: class_304 = KeyBindingHelper.registerKeyBinding(
        class_304("key.speedrunstats.open_stats", class_3675.class_307.field_1668, 297, CATEGORY)
    )

    fun register() {
        ClientTickEvents.END_CLIENT_TICK.register { client -> handleKeys(client) }
    }

    private fun handleKeys(client: class_310) {
        // A reset only acts while a run is active. The run is stopped, passing false and the
        // current split name, before a new one starts.
        while (resetRun.method_1436()) {
            if (RunTracker.activeRun != null) {
                RunTracker.stopRun(false, RunTracker.currentSplitName())
                RunTracker.startRun()
                SpeedrunStatsClient.LOGGER.info("Run manually reset via keybind.")
            }
        }

        while (toggleHud.method_1436()) {
            // Every press flips the setting and saves it straight away. Two presses in one tick
            // therefore restore the original value and save twice.
            ConfigManager.current.hudEnabled = !ConfigManager.current.hudEnabled
            ConfigManager.save()
            SpeedrunStatsClient.LOGGER.info("HUD toggled: ${ConfigManager.current.hudEnabled}")
        }

        while (openStats.method_1436()) {
            // The stats screen opens only when client.field_1755 is null, so repeated presses do
            // not stack screens.
            if (client.field_1755 == null) client.method_1507(StatsScreen())
        }
    }
}
