// Stand-in for Brigadier's argument types; each parses one word of a command line.
package com.mojang.brigadier.arguments

import com.mojang.brigadier.context.CommandContext
import com.mojang.brigadier.exceptions.CommandSyntaxException

fun interface ArgumentType<T> {
    fun parse(word: String): T
}

object BoolArgumentType {
    @JvmStatic
    fun bool() = ArgumentType { word ->
        word.toBooleanStrictOrNull() ?: throw CommandSyntaxException("Expected true or false, found '$word'")
    }

    @JvmStatic
    fun getBool(context: CommandContext<*>, name: String): Boolean = context.getArgument(name, Boolean::class.java)
}

object IntegerArgumentType {
    @JvmStatic
    fun integer(min: Int, max: Int) = ArgumentType { word ->
        val value = word.toIntOrNull() ?: throw CommandSyntaxException("Expected an integer, found '$word'")
        if (value !in min..max) throw CommandSyntaxException("Integer must be from $min to $max, found $value")
        value
    }

    @JvmStatic
    fun getInteger(context: CommandContext<*>, name: String): Int = context.getArgument(name, Int::class.java)
}

object StringArgumentType {
    /**
     * word() here takes the whole space-separated word, unlike Brigadier, which reads only
     * letters, digits and _ - . + unquoted.
     */
    @JvmStatic
    fun word() = ArgumentType { word -> word }

    @JvmStatic
    fun getString(context: CommandContext<*>, name: String): String = context.getArgument(name, String::class.java)
}
