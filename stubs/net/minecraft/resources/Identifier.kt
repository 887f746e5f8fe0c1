// Stand-in for Minecraft's Identifier and ResourceKey: only the members the mod and the stand-in server call.
package net.minecraft.resources

data class Identifier(val namespace: String, val path: String) {
    override fun toString() = "$namespace:$path"

    companion object {
        private val NAMESPACE = Regex("[a-z0-9_.-]+")
        private val PATH = Regex("[a-z0-9_./-]+")

        /** `namespace:path`, or a path in `minecraft`; null when malformed. */
        fun tryParse(text: String): Identifier? {
            // `:path` gives null here; the game reads it as a path in `minecraft`.
            val namespace = text.substringBefore(':', "minecraft")
            val path = text.substringAfter(':')
            return if (NAMESPACE.matches(namespace) && PATH.matches(path)) Identifier(namespace, path) else null
        }

        fun parse(text: String) = tryParse(text) ?: throw IllegalArgumentException("Invalid identifier: $text")
    }
}

/** An [identifier] in the registry named by [registry]. */
data class ResourceKey(val registry: Identifier, private val location: Identifier) {
    fun identifier() = location

    companion object {
        fun create(registry: ResourceKey, location: Identifier) = ResourceKey(registry.location, location)
    }
}
