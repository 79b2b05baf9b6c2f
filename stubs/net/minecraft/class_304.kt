// Stand-in for the game's key bindings and the types that only name parameters of the mod's callbacks.
package net.minecraft

class class_304(val id: String, val type: class_3675.class_307, val code: Int, val category: String) {
    private var timesPressed = 0

    /** Queues one press, as the game does when the bound key goes down. */
    fun press() {
        timesPressed++
    }

    /** True once for each queued press. */
    fun method_1436(): Boolean {
        if (timesPressed == 0) return false
        timesPressed--
        return true
    }
}

class class_3675 {
    enum class class_307 { field_1668 }
}

/** The registry access handed to command registration. */
interface class_7157

/** The tick counter handed to HUD rendering. */
interface class_9779
