// Replacement for Brigadier's SimpleCommandExceptionType: an error with a fixed message.
package com.mojang.brigadier.exceptions

import com.mojang.brigadier.StringReader

/** Makes [CommandSyntaxException]s saying [message]. */
class SimpleCommandExceptionType(val message: String) {
    fun create(): CommandSyntaxException = CommandSyntaxException(message)

    /** The error at the [reader]'s cursor. */
    fun createWithContext(reader: StringReader): CommandSyntaxException =
        CommandSyntaxException(message, reader.string, reader.cursor)
}
