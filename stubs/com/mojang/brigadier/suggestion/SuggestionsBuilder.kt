// Replacement for Brigadier's SuggestionsBuilder: gathers the candidates for a word.
package com.mojang.brigadier.suggestion

import java.util.concurrent.CompletableFuture

/** The candidates for the word of [input] starting at [start]. */
class SuggestionsBuilder(val input: String, val start: Int) {
    /** The text being typed. */
    val remaining: String = input.substring(start)
    private val list = ArrayList<String>()

    /**
     * Adds even a text equal to [remaining], which Brigadier's suggest skips.
     */
    fun suggest(text: String): SuggestionsBuilder = apply { list += text }

    fun build(): Suggestions = Suggestions(list.toList())

    fun buildFuture(): CompletableFuture<Suggestions> = CompletableFuture.completedFuture(build())
}
