// Replacement for Brigadier's CommandDispatcher: runs and completes lines along the registered tree.
package com.mojang.brigadier

import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.context.CommandContext
import com.mojang.brigadier.exceptions.CommandSyntaxException
import com.mojang.brigadier.exceptions.CommandSyntaxException.Companion.BUILT_IN_EXCEPTIONS
import com.mojang.brigadier.suggestion.SuggestionsBuilder
import com.mojang.brigadier.tree.ArgumentCommandNode
import com.mojang.brigadier.tree.CommandNode
import com.mojang.brigadier.tree.LiteralCommandNode

/** The command tree of [S] sources: nodes a source's `requires` refuses are as if absent. */
class CommandDispatcher<S> {
    private val root = LiteralCommandNode<S>("", { true }, null)

    /** Adds [command] under the root, merged into an earlier command of the same name. */
    fun register(command: LiteralArgumentBuilder<S>): LiteralCommandNode<S> = command.build().also(root::addChild)

    /** Runs [input] (without '/'): the command of the last node reached, with the arguments parsed on the way. */
    fun execute(input: String, source: S): Int {
        val reader = StringReader(input)
        val arguments = HashMap<String, Any?>()
        var node = step(root, reader, source, arguments)
        while (reader.canRead()) {
            // Skips one char unchecked; Brigadier demands a space after each argument.
            reader.cursor++
            node = step(node, reader, source, arguments)
        }
        val command = node.command ?: throw BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand().createWithContext(reader)
        return command.run(CommandContext(source, input, arguments))
    }

    /** The candidates for the last word of [input]: visible literals and argument suggestions, by typed prefix. */
    fun complete(input: String, source: S): List<String> {
        val reader = StringReader(input)
        val arguments = HashMap<String, Any?>()
        var node: CommandNode<S> = root
        try {
            while (input.indexOf(' ', reader.cursor) >= 0) {
                node = step(node, reader, source, arguments)
                if (!reader.canRead()) return emptyList()
                reader.cursor++
            }
        } catch (_: CommandSyntaxException) {
            return emptyList()
        }
        val context = CommandContext(source, input, arguments)
        val typed = input.substring(reader.cursor)
        return node.children.filter { it.requirement.test(source) }.flatMap {
            if (it !is ArgumentCommandNode<S, *>) listOf(it.name)
            else it.suggestions?.getSuggestions(context, SuggestionsBuilder(input, reader.cursor))?.join()?.list.orEmpty()
        }.filter { it.startsWith(typed, ignoreCase = true) }.distinct().sortedWith(String.CASE_INSENSITIVE_ORDER)
    }

    /** The visible child of [node] the text at the cursor reaches (literals first), storing its argument. */
    private fun step(node: CommandNode<S>, reader: StringReader, source: S, arguments: MutableMap<String, Any?>): CommandNode<S> {
        val start = reader.cursor
        val children = node.children.filter { it.requirement.test(source) }
        if (node !== root && (children.isEmpty() || !reader.canRead())) {
            throw BUILT_IN_EXCEPTIONS.dispatcherUnknownArgument().createWithContext(reader)
        }
        val word = reader.readWord()
        children.firstOrNull { it is LiteralCommandNode && it.name == word }?.let { return it }
        var failure: CommandSyntaxException? = null
        // The first argument that parses wins, with no backtracking; Brigadier tries every sibling
        // and prefers one that reads the whole line.
        for (child in children.filterIsInstance<ArgumentCommandNode<S, *>>()) {
            reader.cursor = start
            try {
                arguments[child.name] = child.type.parse(reader)
                return child
            } catch (e: CommandSyntaxException) {
                failure = failure ?: e
            }
        }
        reader.cursor = start
        throw failure ?: BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand().createWithContext(reader)
    }
}
