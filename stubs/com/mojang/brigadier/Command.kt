// Replacement for Brigadier's Command: the code a command node runs.
package com.mojang.brigadier

import com.mojang.brigadier.context.CommandContext

/** What a node runs when a line ends on it; returns a result count. */
fun interface Command<S> {
    fun run(context: CommandContext<S>): Int

    companion object {
        const val SINGLE_SUCCESS = 1
    }
}
