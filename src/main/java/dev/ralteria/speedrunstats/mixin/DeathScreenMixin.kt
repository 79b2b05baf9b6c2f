package dev.ralteria.speedrunstats.mixin

import dev.ralteria.speedrunstats.RunTracker
import net.minecraft.class_310
import net.minecraft.class_418
import org.spongepowered.asm.mixin.Mixin
import org.spongepowered.asm.mixin.injection.At
import org.spongepowered.asm.mixin.injection.Inject
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo

/**
 * Mixin on DeathScreen to detect player deaths.
 * When the player sees the death screen, we record the death with location.
 */
@Mixin(class_418::class)
class DeathScreenMixin {
    /**
     * Runs once the screen is built, not in init, which runs again for the same screen (on a
     * resize, for example) and would report one death more than once.
     */
    @Inject(method = ["<init>"], at = [At("RETURN")])
    fun onDeathScreenOpen(ci: CallbackInfo) {
        val client = class_310.method_1551()
        val player = client.field_1724 ?: return

        // Determine which dimension we died in
        val dimKey: String = when {
            // Substring match on the dimension path: any path containing "nether" counts as
            // nether, checked before "end".
            player.method_37908().method_27983().method_29177().method_12832().contains("nether") -> "nether"
            // Any other path containing "end" counts as end; every remaining dimension falls back
            // to "overworld".
            player.method_37908().method_27983().method_29177().method_12832().contains("end") -> "end"
            else -> "overworld"
        }

        RunTracker.onPlayerDeath(
            dim = dimKey,
            x = player.method_23317(),
            y = player.method_23318(),
            z = player.method_23321(),
            // Cause of death is not tracked
            cause = "unknown"
        )
    }
}
