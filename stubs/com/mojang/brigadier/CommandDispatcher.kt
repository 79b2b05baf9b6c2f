// Stand-in for Brigadier's dispatcher: it walks a command line word by word through the registered
// literals and arguments and runs the command of the node the line ends on.
package com.mojang.brigadier

import com.mojang.brigadier.builder.ArgumentBuilder
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.builder.RequiredArgumentBuilder
import com.mojang.brigadier.context.CommandContext
import com.mojang.brigadier.exceptions.CommandSyntaxException

class CommandDispatcher<S> {
    private val roots = mutableListOf<LiteralArgumentBuilder<S>>()

    fun register(command: LiteralArgumentBuilder<S>) {
        roots += command
    }

    /** A literal is tried before an argument, as each word is read. */
    fun execute(input: String, source: S): Int {
        var children: List<ArgumentBuilder<S, *>> = roots
        var node: ArgumentBuilder<S, *>? = null
        val arguments = mutableMapOf<String, Any?>()
        for (word in input.trim().split(Regex(" +"))) {
            // Only the first argument child is tried, with no backtracking; Brigadier tries each.
            node = children.firstOrNull { it is LiteralArgumentBuilder && it.literal == word }
                ?: children.filterIsInstance<RequiredArgumentBuilder<S, *>>().firstOrNull()
                    ?.also { arguments[it.name] = it.type.parse(word) }
                ?: throw CommandSyntaxException("Unknown command at '$word': $input")
            children = node.arguments
        }
        val command = node?.command ?: throw CommandSyntaxException("Incomplete command: $input")
        return command.run(CommandContext(source, arguments))
    }
}

fun interface Command<S> {
    fun run(context: CommandContext<S>): Int
}
