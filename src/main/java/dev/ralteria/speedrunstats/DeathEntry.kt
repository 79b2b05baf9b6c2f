/*
 * Holds one death's time in milliseconds, dimension, x/y/z position and cause.
 */
package dev.ralteria.speedrunstats

data class DeathEntry(
    val timeMs: Long,
    val dimension: String,
    val x: Double,
    val y: Double,
    val z: Double,
    val cause: String
)
