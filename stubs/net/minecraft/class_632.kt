// Stand-in for the client's advancements and the connection that holds them. class_632 implements
// ClientAdvancementsAccessor itself, standing in for the accessor Mixin weaves into it in the game.
package net.minecraft

import dev.ralteria.speedrunstats.mixin.ClientAdvancementsAccessor

class class_632 : ClientAdvancementsAccessor {
    override val progress: MutableMap<class_8779, class_167> = linkedMapOf()
}

/** The connection to a world; only its advancements. */
class class_634 {
    private val advancements = class_632()
    fun method_2869(): class_632 = advancements
}

/** An advancement entry; only its identifier. */
data class class_8779(private val id: class_2960) {
    fun comp_1919(): class_2960 = id
}

/** An advancement's progress for the player. */
class class_167(private val done: Boolean) {
    fun method_740(): Boolean = done
}
