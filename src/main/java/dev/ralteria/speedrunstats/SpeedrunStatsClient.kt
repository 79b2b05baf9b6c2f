package dev.ralteria.speedrunstats

import net.fabricmc.api.ClientModInitializer
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Client entrypoint named in fabric.mod.json. Config is loaded first, since the parts registered
 * after it read ConfigManager.current.
 */
object SpeedrunStatsClient : ClientModInitializer {
    val LOGGER: Logger = LoggerFactory.getLogger("speedrunstats")

    override fun onInitializeClient() {
        ConfigManager.load()
        KeyBindings.register()
        HudOverlay.register()
        StatsCommand.register()
        // Registered last; its JOIN listener reads autoStart from the config loaded above.
        RunTracker.register()
        LOGGER.info("SpeedrunStats initialised.")
    }
}
