// Replacement for Brigadier's ArgumentCommandNode: a node reading a typed value.
package com.mojang.brigadier.tree

import com.mojang.brigadier.Command
import com.mojang.brigadier.arguments.ArgumentType
import com.mojang.brigadier.suggestion.SuggestionProvider
import java.util.function.Predicate

/** The node storing a [type] value as [name], completed by [suggestions]. */
class ArgumentCommandNode<S, T>(
    override val name: String,
    internal val type: ArgumentType<T>,
    internal val suggestions: SuggestionProvider<S>?,
    requirement: Predicate<S>,
    command: Command<S>?,
) : CommandNode<S>(requirement, command)
