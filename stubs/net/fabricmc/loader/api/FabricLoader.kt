// Stand-in for Fabric Loader; only the config directory. As in a development run, the game
// directory is run/ under the working directory.
package net.fabricmc.loader.api

import java.nio.file.Path
import java.nio.file.Paths

class FabricLoader private constructor() {
    val configDir: Path = Paths.get("run", "config")

    companion object {
        private val INSTANCE = FabricLoader()
        @JvmStatic fun getInstance(): FabricLoader = INSTANCE
    }
}
