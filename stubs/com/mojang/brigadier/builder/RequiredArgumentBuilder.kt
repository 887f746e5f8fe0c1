// Replacement for Brigadier's RequiredArgumentBuilder: builds an argument node.
package com.mojang.brigadier.builder

import com.mojang.brigadier.arguments.ArgumentType
import com.mojang.brigadier.suggestion.SuggestionProvider
import com.mojang.brigadier.tree.ArgumentCommandNode

/** A node reading a [type] value stored as [name]. */
class RequiredArgumentBuilder<S, T>(val name: String, val type: ArgumentType<T>) :
    ArgumentBuilder<S, RequiredArgumentBuilder<S, T>>() {
    private var suggestions: SuggestionProvider<S>? = null

    /** Completes the argument with what [provider] suggests. */
    fun suggests(provider: SuggestionProvider<S>): RequiredArgumentBuilder<S, T> = apply { suggestions = provider }

    override fun build(): ArgumentCommandNode<S, T> =
        withChildren(ArgumentCommandNode(name, type, suggestions, requirement, command))

    companion object {
        fun <S, T> argument(name: String, type: ArgumentType<T>): RequiredArgumentBuilder<S, T> =
            RequiredArgumentBuilder(name, type)
    }
}
