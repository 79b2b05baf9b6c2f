// Stand-in for Fabric API's client commands: the registration callback, the builders' entry points
// and the command source.
package net.fabricmc.fabric.api.client.command.v2

import com.mojang.brigadier.CommandDispatcher
import com.mojang.brigadier.arguments.ArgumentType
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.builder.RequiredArgumentBuilder
import net.fabricmc.fabric.api.event.Event
import net.minecraft.class_2561
import net.minecraft.class_7157

fun interface ClientCommandRegistrationCallback {
    fun register(dispatcher: CommandDispatcher<FabricClientCommandSource>, registryAccess: class_7157)

    companion object {
        @JvmField
        val EVENT = Event<ClientCommandRegistrationCallback> { listeners ->
            ClientCommandRegistrationCallback { dispatcher, access -> listeners.forEach { it.register(dispatcher, access) } }
        }
    }
}

object ClientCommandManager {
    @JvmStatic
    fun literal(name: String) = LiteralArgumentBuilder<FabricClientCommandSource>(name)

    @JvmStatic
    fun <T> argument(name: String, type: ArgumentType<T>) = RequiredArgumentBuilder<FabricClientCommandSource, T>(name, type)
}

/**
 * Only sendFeedback is here, unlike Fabric API's source, which also has sendError, getClient,
 * getPlayer and getWorld.
 */
fun interface FabricClientCommandSource {
    fun sendFeedback(message: class_2561)
}
