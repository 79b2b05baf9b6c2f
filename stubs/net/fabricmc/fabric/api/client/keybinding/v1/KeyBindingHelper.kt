// Stand-in for Fabric API's key binding registration. It keeps the bindings so that a key press can
// find those on its code.
package net.fabricmc.fabric.api.client.keybinding.v1

import net.minecraft.class_304

object KeyBindingHelper {
    val bindings = mutableListOf<class_304>()

    @JvmStatic
    fun registerKeyBinding(binding: class_304): class_304 {
        // Duplicates are kept here; Fabric API throws.
        bindings += binding
        return binding
    }
}
