// Stand-in for the game client (MinecraftClient) and the small parts it holds: window, keyboard and
// single-player server. Only what the mod calls, plus the state the stand-in game sets to drive it.
package net.minecraft

class class_310 private constructor() {
    /** The open screen, null when none is shown. */
    var field_1755: class_437? = null
        private set
    val field_1772 = class_327()
    val field_1774 = class_309()
    var field_1724: class_746? = null
    /** The connection to the world joined; null outside a world. */
    var networkHandler: class_634? = null
    /** The integrated server of a single-player world; null outside one. */
    var server: class_1132? = null
    private val window = class_1041(480, 270)
    private val tasks = ArrayDeque<Runnable>()

    fun method_1507(screen: class_437?) {
        field_1755 = screen
        // Null stays null here; the game opens the title screen outside a world, or the death
        // screen for a dead player.
        if (screen == null) return
        screen.field_22789 = window.method_4486()
        screen.field_22790 = window.method_4502()
        screen.field_22793 = field_1772
        screen.method_25426()
    }

    fun method_1562(): class_634? = networkHandler
    fun method_22683(): class_1041 = window
    fun method_1576(): class_1132? = server

    fun execute(task: Runnable) {
        tasks.addLast(task)
    }

    /** Runs the queued tasks, as the game does at the start of each tick and frame. */
    fun runTasks() {
        while (tasks.isNotEmpty()) tasks.removeFirst().run()
    }

    companion object {
        private val INSTANCE = class_310()
        @JvmStatic fun method_1551(): class_310 = INSTANCE
    }
}

/** The window; only its scaled size. */
class class_1041(private val scaledWidth: Int, private val scaledHeight: Int) {
    fun method_4486(): Int = scaledWidth
    fun method_4502(): Int = scaledHeight
}

/** The keyboard; keeps the clipboard it is given. */
class class_309 {
    var clipboard = ""
        private set

    fun method_1455(text: String) {
        clipboard = text
    }
}

/** The integrated server of a single-player world. */
class class_1132(private val overworld: class_3218) {
    fun method_30002(): class_3218 = overworld
}

/** A server world; only its seed. */
class class_3218(private val seed: Long) {
    fun method_8412(): Long = seed
}
