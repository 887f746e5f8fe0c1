// Replacement for Brigadier's LiteralArgumentBuilder: builds a fixed word node.
package com.mojang.brigadier.builder

import com.mojang.brigadier.tree.LiteralCommandNode

/** A node matched by the exact word [literal]. */
class LiteralArgumentBuilder<S>(val literal: String) : ArgumentBuilder<S, LiteralArgumentBuilder<S>>() {
    override fun build(): LiteralCommandNode<S> = withChildren(LiteralCommandNode(literal, requirement, command))

    companion object {
        fun <S> literal(name: String): LiteralArgumentBuilder<S> = LiteralArgumentBuilder(name)
    }
}
