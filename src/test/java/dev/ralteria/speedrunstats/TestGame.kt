package dev.ralteria.speedrunstats

import java.io.File
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_310
import net.minecraft.client.main.Main

/**
 * Starts the mod once for the whole test run, as the game does, since its listeners register on
 * the game's events for good; fresh() then puts the game back to a clean state for each test.
 */
object TestGame {
    val client: class_310 = class_310.method_1551()
    val modDir: File = FabricLoader.getInstance().configDir.resolve("speedrunstats").toFile()
    val configAtStart: String

    init {
        // Emptied before start, so the config read next is the one the mod itself wrote.
        modDir.deleteRecursively()
        Main.start()
        configAtStart = modDir.resolve("config.json").readText()
    }

    /** No runs, default config, no screen, no world, no exports. */
    fun fresh() {
        // Closes any open screen before leaving the world.
        client.field_1755?.method_25419()
        Main.play("leave")
        RunStorage.clearAll()
        modDir.resolve("config.json").delete()
        // With no file, load falls back to defaults and writes them, as at start.
        ConfigManager.load()
        modDir.resolve("exports").listFiles()?.forEach { it.delete() }
    }

    fun play(vararg lines: String) = lines.forEach(Main::play)

    /** Runs a chat command and returns the lines it printed. */
    fun chat(command: String): List<String> {
        val lines = mutableListOf<String>()
        Main.dispatcher.execute(command, FabricClientCommandSource { lines += it.getString() })
        return lines
    }

    fun frame() = Main.frame()

    /**
     * Throws if the exports folder has never been created.
     */
    fun exports(extension: String) = modDir.resolve("exports").listFiles()!!.filter { it.extension == extension }
}
