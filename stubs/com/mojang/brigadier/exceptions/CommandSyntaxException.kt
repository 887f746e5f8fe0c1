// Replacement for Brigadier's CommandSyntaxException: a line that does not run, and where.
package com.mojang.brigadier.exceptions

/** A syntax error, with the [input] and [cursor] it was found at when known. */
open class CommandSyntaxException(message: String, val input: String? = null, val cursor: Int = -1) : Exception(message) {
    /** The up to 10 chars typed before the cursor, game style: `...text<--[HERE]`. */
    fun context(): String? {
        // The message never gets this appended, unlike Brigadier's, which adds the position and
        // context.
        if (input == null || cursor < 0) return null
        val end = minOf(cursor, input.length)
        return (if (end > 10) "..." else "") + input.substring(maxOf(0, end - 10), end) + "<--[HERE]"
    }

    companion object {
        val BUILT_IN_EXCEPTIONS = BuiltInExceptions()
    }
}
