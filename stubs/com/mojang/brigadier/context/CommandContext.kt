// Replacement for Brigadier's CommandContext: what a running command receives.
package com.mojang.brigadier.context

/** The [source] running [input], with the arguments parsed from it by name. */
class CommandContext<S>(val source: S, val input: String, private val arguments: Map<String, Any?>) {
    /** The argument [name], which must be a [clazz] (a primitive class stands for its box). */
    @Suppress("UNCHECKED_CAST")
    fun <V> getArgument(name: String, clazz: Class<V>): V {
        val value = arguments[name]
        require((clazz as Class<Any>).kotlin.javaObjectType.isInstance(value)) { "No argument '$name' of type ${clazz.simpleName}" }
        return value as V
    }
}
