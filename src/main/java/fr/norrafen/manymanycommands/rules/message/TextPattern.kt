package fr.norrafen.manymanycommands.rules.message

/**
 * Substitution of the arguments on a message pattern.
 *
 * A placeholder without a matching argument is left as written.
 */
object TextPattern {
    /**
     * Fills the arguments into a pattern.
     */
    fun fill(pattern: String, arguments: List<String>): String {
        // Plain %s take arguments left to right, unaffected by any indexed %n$s between them.
        var next = 0
        return PLACEHOLDER.replace(pattern) { match ->
            val (position, conversion) = match.destructured
            when {
                // A %% becomes one % and consumes no argument.
                conversion == "%" -> "%"
                position.isEmpty() ->
                    arguments.getOrNull(next++) ?: match.value
                else -> arguments.getOrNull(position.toInt() - 1) ?: match.value
            }
        }
    }

    /**
     * Counts all the slots of the pattern, sequential and indexed alike.
     */
    fun argumentCount(pattern: String): Int {
        var sequential = 0
        var highestIndex = 0
        for (match in PLACEHOLDER.findAll(pattern)) {
            val (position, conversion) = match.destructured
            if (conversion == "%") continue
            if (position.isEmpty()) sequential++
            else highestIndex = maxOf(highestIndex, position.toInt())
        }
        // Both kinds draw on the same list, so the count is the larger: "%s %3$s" needs 3.
        return maxOf(sequential, highestIndex)
    }

    private val PLACEHOLDER = Regex("""%(?:(\d+)\$)?([s%])""")
}
