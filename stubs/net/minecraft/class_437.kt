// Stand-in for the game's screen base class and the death screen.
package net.minecraft

import dev.ralteria.speedrunstats.mixin.DeathScreenMixin
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo

open class class_437(protected val title: class_2561) {
    /** Width, height and text renderer, set by the client when it opens the screen. */
    var field_22789 = 0
    var field_22790 = 0
    lateinit var field_22793: class_327

    open fun method_25426() {}

    /** Closing leaves the client with no screen. */
    open fun method_25419() {
        class_310.method_1551().method_1507(null)
    }

    open fun method_57734(delta: Float) {}
    open fun method_25420(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {}
    open fun method_25394(ctx: class_332, mouseX: Int, mouseY: Int, delta: Float) {}
    open fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean = false
    open fun method_25401(mouseX: Double, mouseY: Double, scrollX: Double, scrollY: Double): Boolean = false
    open fun method_25421(): Boolean = true
}

/** The death screen. Its constructor ends by running DeathScreenMixin's handler, as Mixin weaves it in the game. */
class class_418 : class_437(class_2561.method_43470("You Died!")) {
    init {
        DeathScreenMixin().onDeathScreenOpen(CallbackInfo("<init>", false))
    }
}
