package dev.ralteria.speedrunstats

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.io.File
import net.fabricmc.loader.api.FabricLoader

/**
 * Config is read once in load() and written back straight away, so fields missing from an older
 * file come out on disk with their defaults. A file that fails to parse is left as it is.
 */
object ConfigManager {
    private val GSON: Gson = GsonBuilder().setPrettyPrinting().create()
    private val configFile: File by lazy {
        FabricLoader.getInstance().configDir
            .resolve("speedrunstats")
            .resolve("config.json")
            .toFile()
            .also { it.parentFile.mkdirs() }
    }

    var current: ModConfig = ModConfig()
        private set

    fun load() {
        current = if (configFile.exists())
            // A null result (for example an empty file) and any parse error both fall back to
            // defaults, so a bad file never stops startup; after a parse error nothing is saved, so
            // the user's file is not overwritten.
            try { GSON.fromJson(configFile.readText(), ModConfig::class.java) ?: ModConfig() }
            catch (e: Exception) { SpeedrunStatsClient.LOGGER.error("Failed to load config: ${e.message}"); current = ModConfig(); return }
        else ModConfig()
        // Saves after loading, which also creates the file on first run.
        save()
        SpeedrunStatsClient.LOGGER.info("Config loaded.")
    }

    fun save() {
        configFile.writeText(GSON.toJson(current))
        SpeedrunStatsClient.LOGGER.info("Config saved.")
    }
}
