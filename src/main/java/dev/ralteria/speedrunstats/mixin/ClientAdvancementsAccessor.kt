package dev.ralteria.speedrunstats.mixin

import net.minecraft.class_167
import net.minecraft.class_632
import net.minecraft.class_8779
import org.spongepowered.asm.mixin.Mixin
import org.spongepowered.asm.mixin.gen.Accessor

/**
 * Accessor to read advancement progress from the client's ClientAdvancements handler.
 */
@Mixin(class_632::class)
interface ClientAdvancementsAccessor {
    /**
     * Exposes the private "progress" field; the map is read directly, so only read it, never
     * modify it.
     */
    @get:Accessor("progress")
    val progress: Map<class_8779, class_167>
}
