// Stand-in for Brigadier's syntax error; its message is what the chat shows.
package com.mojang.brigadier.exceptions

class CommandSyntaxException(message: String) : Exception(message)
