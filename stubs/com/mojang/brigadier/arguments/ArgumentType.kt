// Replacement for Brigadier's ArgumentType: how an argument reads its value.
package com.mojang.brigadier.arguments

import com.mojang.brigadier.StringReader

/** A value read from the line; throws CommandSyntaxException when the text does not parse. */
interface ArgumentType<T> {
    fun parse(reader: StringReader): T
}
