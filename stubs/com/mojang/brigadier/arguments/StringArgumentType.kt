// Replacement for Brigadier's StringArgumentType: a single-word string argument.
package com.mojang.brigadier.arguments

import com.mojang.brigadier.StringReader
import com.mojang.brigadier.context.CommandContext

/** One word, up to the next space. */
class StringArgumentType private constructor() : ArgumentType<String> {
    /**
     * Takes any non-space chars; Brigadier's word() stops at anything but letters, digits and _-.+
     */
    override fun parse(reader: StringReader): String = reader.readWord()

    companion object {
        fun word(): StringArgumentType = StringArgumentType()

        fun getString(context: CommandContext<*>, name: String): String = context.getArgument(name, String::class.java)
    }
}
