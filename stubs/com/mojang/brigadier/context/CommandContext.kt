// Stand-in for Brigadier's command context: the source and the arguments parsed from the line.
package com.mojang.brigadier.context

class CommandContext<S>(val source: S, private val arguments: Map<String, Any?>) {
    /**
     * No type check; Brigadier throws IllegalArgumentException on missing or mistyped arguments.
     */
    @Suppress("UNCHECKED_CAST")
    fun <V> getArgument(name: String, clazz: Class<V>): V = arguments.getValue(name) as V
}
