// Replacement for Brigadier's StringReader: a cursor over a command line.
package com.mojang.brigadier

/** Reads [string] from [cursor] on. */
class StringReader(val string: String) {
    var cursor: Int = 0

    fun canRead(): Boolean = cursor < string.length

    fun peek(): Char = string[cursor]

    fun skipWhitespace() {
        while (canRead() && peek().isWhitespace()) cursor++
    }

    /** The chars up to the next space (maybe none), leaving the cursor after them. */
    fun readWord(): String {
        val start = cursor
        while (canRead() && peek() != ' ') cursor++
        return string.substring(start, cursor)
    }
}
