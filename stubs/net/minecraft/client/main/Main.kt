// Stand-in for the game's main class. It does Fabric Loader's part in starting the mod, then plays
// the game from typed lines, one thing a player or the game does per line, and prints what the game
// would show. README.md lists the lines it takes.
package net.minecraft.client.main

import com.google.gson.JsonParser
import com.mojang.brigadier.CommandDispatcher
import com.mojang.brigadier.exceptions.CommandSyntaxException
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback
import net.minecraft.class_1132
import net.minecraft.class_167
import net.minecraft.class_1937
import net.minecraft.class_2960
import net.minecraft.class_310
import net.minecraft.class_3218
import net.minecraft.class_332
import net.minecraft.class_418
import net.minecraft.class_5321
import net.minecraft.class_634
import net.minecraft.class_7157
import net.minecraft.class_746
import net.minecraft.class_8779
import net.minecraft.class_9779

object Main {
    private val client = class_310.method_1551()
    /** The client's command dispatcher, on which the client commands are registered. */
    val dispatcher = CommandDispatcher<FabricClientCommandSource>()
    private val chat = FabricClientCommandSource { println(it.getString()) }
    private var mouseX = 0
    private var mouseY = 0

    @JvmStatic
    fun main(args: Array<String>) {
        start()
        generateSequence(::readLine).forEach { play(it) }
    }

    /** Fabric Loader's part: each client entrypoint named in fabric.mod.json, then the client commands. */
    fun start() {
        val modJson = JsonParser.parseString(Main::class.java.getResource("/fabric.mod.json")!!.readText()).asJsonObject
        for (entry in modJson["entrypoints"].asJsonObject["client"].asJsonArray) {
            val className = if (entry.isJsonObject) entry.asJsonObject["value"].asString else entry.asString
            (Class.forName(className).getField("INSTANCE").get(null) as ClientModInitializer).onInitializeClient()
        }
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, object : class_7157 {})
    }

    fun play(line: String) {
        val words = line.trim().split(Regex("\\s+"))
        val screen = client.field_1755
        when {
            line.startsWith("/") -> try {
                dispatcher.execute(line.substring(1), chat)
            } catch (e: CommandSyntaxException) {
                println(e.message)
            }
            words[0] == "join" -> join(words[1].toLong())
            words[0] == "leave" -> leave()
            words[0] == "dim" -> client.field_1724?.world = class_1937(class_5321(identifier(words[1])))
            words[0] == "pos" -> client.field_1724?.apply {
                x = words[1].toDouble(); y = words[2].toDouble(); z = words[3].toDouble()
            }
            words[0] == "advance" -> client.method_1562()?.method_2869()?.progress?.put(class_8779(identifier(words[1])), class_167(true))
            words[0] == "tick" -> repeat(words.getOrNull(1)?.toInt() ?: 1) { tick() }
            words[0] == "wait" -> Thread.sleep(words[1].toLong())
            words[0] == "die" -> client.method_1507(class_418())
            words[0] == "respawn" -> client.method_1507(null)
            // GLFW numbers F1 as 290, so F6 is 295.
            words[0] == "key" -> KeyBindingHelper.bindings.filter { it.code == 289 + words[1].removePrefix("F").toInt() }
                .forEach { it.press() }
            words[0] == "click" -> {
                mouseX = words[1].toInt(); mouseY = words[2].toInt()
                screen?.method_25402(mouseX.toDouble(), mouseY.toDouble(), 0)
            }
            words[0] == "scroll" -> screen?.method_25401(mouseX.toDouble(), mouseY.toDouble(), 0.0, words[1].toDouble())
            words[0] == "esc" -> screen?.method_25419()
            words[0] == "render" -> {
                ImageIO.write(frame().image, "png", File(words[1]))
                println("Saved ${words[1]}")
            }
            words[0] == "clipboard" -> println(client.field_1774.clipboard)
            words[0].isNotEmpty() -> println("Unknown line: $line")
        }
        // The tasks queued by this line run as on the game's next frame.
        client.runTasks()
    }

    /** One client tick: the queued tasks, then the end-of-tick listeners. */
    fun tick() {
        client.runTasks()
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client)
    }

    /** One frame at the window's scaled size: the HUD, then the open screen. */
    fun frame(): class_332 {
        val window = client.method_22683()
        val ctx = class_332(BufferedImage(window.method_4486(), window.method_4502(), BufferedImage.TYPE_INT_RGB))
        HudRenderCallback.EVENT.invoker().onHudRender(ctx, object : class_9779 {})
        client.field_1755?.method_25394(ctx, mouseX, mouseY, 0f)
        return ctx
    }

    /** Enters a single-player world with that seed, the player at 0 64 0 in the overworld. */
    private fun join(seed: Long) {
        client.server = class_1132(class_3218(seed))
        client.field_1724 = class_746(class_1937(class_5321(identifier("minecraft:overworld"))), 0.0, 64.0, 0.0)
        val handler = class_634()
        client.networkHandler = handler
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, null, client)
    }

    private fun leave() {
        val handler = client.networkHandler ?: return
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(handler, client)
        client.networkHandler = null
        client.field_1724 = null
        client.server = null
    }

    private fun identifier(id: String): class_2960 {
        val (namespace, path) = if (':' in id) id.split(':', limit = 2) else listOf("minecraft", id)
        return class_2960(namespace, path)
    }
}
