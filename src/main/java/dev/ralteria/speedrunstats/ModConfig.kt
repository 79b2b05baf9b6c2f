/*
 * Holds the settings ConfigManager saves as JSON, with defaults that fill any field missing from
 * the file.
 */
package dev.ralteria.speedrunstats

data class ModConfig(
    var hudEnabled: Boolean = true,
    var hudPosition: String = "TOP_LEFT",
    var hudOpacity: Int = 170,       // 0-255 background opacity
    var hudScale: Float = 1.0f,
    var showPaceColors: Boolean = true,
    var showDeaths: Boolean = true,
    var autoStart: Boolean = true
)
