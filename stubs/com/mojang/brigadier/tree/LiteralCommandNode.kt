// Replacement for Brigadier's LiteralCommandNode: a node matched by its exact name.
package com.mojang.brigadier.tree

import com.mojang.brigadier.Command
import java.util.function.Predicate

/** The node of the word [name]. */
class LiteralCommandNode<S>(override val name: String, requirement: Predicate<S>, command: Command<S>?) :
    CommandNode<S>(requirement, command)
