// Stand-in for Fabric API's connection events: joining a world and leaving it.
package net.fabricmc.fabric.api.client.networking.v1

import net.fabricmc.fabric.api.event.Event
import net.minecraft.class_310
import net.minecraft.class_634

object ClientPlayConnectionEvents {
    @JvmField
    val JOIN = Event<Join> { listeners ->
        Join { handler, sender, client -> listeners.forEach { it.onPlayReady(handler, sender, client) } }
    }

    @JvmField
    val DISCONNECT = Event<Disconnect> { listeners ->
        Disconnect { handler, client -> listeners.forEach { it.onPlayDisconnect(handler, client) } }
    }

    /** The sender is the connection's packet sender, which the mod never uses. */
    fun interface Join {
        fun onPlayReady(handler: class_634, sender: Any?, client: class_310)
    }

    fun interface Disconnect {
        fun onPlayDisconnect(handler: class_634, client: class_310)
    }
}
