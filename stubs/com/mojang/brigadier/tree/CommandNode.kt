// Replacement for Brigadier's CommandNode: a node of the command tree.
package com.mojang.brigadier.tree

import com.mojang.brigadier.Command
import java.util.function.Predicate

/** A node seen by the sources [requirement] accepts, running [command] when a line ends on it. */
abstract class CommandNode<S>(val requirement: Predicate<S>, command: Command<S>?) {
    var command: Command<S>? = command
        private set
    private val byName = LinkedHashMap<String, CommandNode<S>>()
    val children: Collection<CommandNode<S>> get() = byName.values
    internal abstract val name: String

    /** Adds [node]; into a child of the same name, its command and children are merged. */
    internal fun addChild(node: CommandNode<S>) {
        val child = byName.putIfAbsent(node.name, node) ?: return
        if (node.command != null) child.command = node.command
        node.children.forEach(child::addChild)
    }
}
