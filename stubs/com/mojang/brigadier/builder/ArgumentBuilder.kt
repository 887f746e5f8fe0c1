// Replacement for Brigadier's ArgumentBuilder: what literal and argument builders share.
package com.mojang.brigadier.builder

import com.mojang.brigadier.Command
import com.mojang.brigadier.tree.CommandNode
import java.util.function.Predicate

/** Builds a node with its children, command and requirement; [T] is the builder's own type. */
abstract class ArgumentBuilder<S, T : ArgumentBuilder<S, T>> {
    private val children = ArrayList<CommandNode<S>>()
    protected var command: Command<S>? = null
        private set
    protected var requirement: Predicate<S> = Predicate { true }
        private set

    /** Adds [argument], built now, as a child. */
    fun then(argument: ArgumentBuilder<S, *>): T = self { children += argument.build() }

    fun executes(command: Command<S>): T = self { this.command = command }

    /** Hides the node from the sources [requirement] refuses. */
    fun requires(requirement: Predicate<S>): T = self { this.requirement = requirement }

    abstract fun build(): CommandNode<S>

    /** [node] with the children added so far. */
    protected fun <N : CommandNode<S>> withChildren(node: N): N = node.also { children.forEach(it::addChild) }

    @Suppress("UNCHECKED_CAST")
    private inline fun self(change: () -> Unit): T {
        change()
        return this as T
    }
}
