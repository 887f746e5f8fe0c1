package fr.norrafen.manymanycommands.rules.common

/** The spelling of dimension identifiers, without the game in sight. */
object DimensionIds {

    /** The namespace the game gives a dimension when none is written. */
    private const val GAME_NAMESPACE = "minecraft"

    /**
     * The canonical form of [written], or null when it is not a valid identifier.
     * A missing namespace becomes the game's.
     */
    fun normalize(written: String): String? {
        // Without a colon the namespace defaults, so "the_end" becomes "minecraft:the_end".
        val namespace = written.substringBefore(':', missingDelimiterValue = GAME_NAMESPACE)
        // A second colon stays in the path and fails the check, so "a:b:c" gives null.
        val path = written.substringAfter(':')

        // Uppercase is refused, not lowered.
        return if (namespace.isNotEmpty() && namespace.all(::isNamespaceCharacter)
            && path.isNotEmpty() && path.all { isNamespaceCharacter(it) || it == '/' }
        ) "$namespace:$path" else null
    }

    private fun isNamespaceCharacter(character: Char): Boolean =
        character in 'a'..'z' || character in '0'..'9' ||
            character == '_' || character == '-' || character == '.'
}
