package dev.ralteria.speedrunstats

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.io.File
import net.fabricmc.loader.api.FabricLoader

/**
 * Every finished run, kept in runs.json beside config.json. The file is read whole on each call,
 * so callers always see what is on disk.
 */
object RunStorage {
    private val GSON: Gson = GsonBuilder().setPrettyPrinting().create()
    /**
     * Lazy, so the config dir is asked for on first use; mkdirs makes the speedrunstats folder
     * before any write.
     */
    private val runsFile: File by lazy {
        FabricLoader.getInstance().configDir
            .resolve("speedrunstats")
            .resolve("runs.json")
            .toFile()
            .also { it.parentFile.mkdirs() }
    }

    fun loadAll(): List<RunData> {
        if (!runsFile.exists()) return emptyList()
        // An unreadable file gives no runs rather than stopping the HUD or a command.
        return try { GSON.fromJson(runsFile.readText(), Array<RunData>::class.java)?.toList() ?: emptyList() }
        catch (e: Exception) { SpeedrunStatsClient.LOGGER.error("Failed to load runs: ${e.message}"); emptyList() }
    }

    fun save(run: RunData) {
        // An unreadable file loads as no runs, so it is then rewritten holding this run alone. The
        // file keeps save order.
        runsFile.writeText(GSON.toJson(loadAll() + run))
    }

    fun clearAll() {
        // A file already missing is left so, with no error.
        runsFile.delete()
        SpeedrunStatsClient.LOGGER.info("All runs cleared.")
    }
}
