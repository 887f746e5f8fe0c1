package fr.norrafen.manymanycommands.rules.file

/**
 * The serializer of a [FileFinding] path.
 */
object FindingPath {
    /**
     * The path of [key] within [parent], dot-separated or bracketed depending on its characters.
     */
    fun property(
        parent: String,
        key: String,
    ): String = when {
        // Separator characters force quoting, so parent "a" with key "x.y" gives a["x.y"], not
        // a.x.y.
        key.any { it in ".[]" } ->
            parent + "[\"" + key + "\"]"

        parent.isEmpty() -> key

        else -> "$parent.$key"
    }

    /**
     * The path of the entry [key] within [parent].
     */
    fun entry(
        parent: String,
        key: String,
    ): String = if (key.all { it.isDigit() }) {
        // Quoting keeps key "3" as p["3"], distinct from index 3, which is written p[3].
        parent + "[\"" + key + "\"]" // A bracketed key stays a string key
    } else {
        parent + "[" + key + "]"
    }

    /**
     * The path of the [index]th element of the sequence at [parent].
     */
    fun index(
        parent: String,
        index: Int,
    ): String = "$parent[$index]"
}
