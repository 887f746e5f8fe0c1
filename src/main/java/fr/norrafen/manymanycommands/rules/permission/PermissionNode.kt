package fr.norrafen.manymanycommands.rules.permission

/**
 * A permission node, described by its segments, from which the prefixed name
 * and the namespaced identifier are derived.
 *
 * A [null] default profile means the node is denied by default: it is the shape
 * of the rule-set nodes.
 */
data class PermissionNode(
    val segments: List<String>,
    val defaultProfile: Profile?,
) {

    /** `manymanycommands.homes.home.use`. */
    val name: String
        get() = buildString {
            append("manymanycommands.")
            append(segments.joinToString("."))
        }

    /** `manymanycommands:homes/home/use`. */
    val identifier: String
        get() = buildString {
            append("manymanycommands:")
            append(segments.joinToString("/"))
        }

    /**
     * Arbitrates one request against an authoritative Boolean answer; null means
     * the loader has no opinion.
     */
    fun isGranted(verdict: Boolean?, isGameMaster: Boolean): Boolean = verdict ?: when (defaultProfile) {
        // Reached only when the loader gives no answer, because a Boolean verdict always wins.
        null -> false
        Profile.PLAYER -> true
        Profile.ADMINISTRATOR -> isGameMaster
    }

    companion object {
        // The root literal, and the node of the root literal alone.
        private const val ROOT_COMMAND = "manymanycommands"
        private const val ROOT_COMMAND_ALONE = "status"

        /**
         * Describes a command node from its literal path. The prefix is derived,
         * never repeated: the node of `/manymanycommands back` is `back`, and
         * `/manymanycommands` alone is `status`.
         */
        fun ofCommand(defaultProfile: Profile, vararg literals: String): PermissionNode {
            require(literals.isNotEmpty()) { "A command path has at least its root literal" }
            // For example, (PLAYER, "manymanycommands", "back") gives [back], so the name is
            // manymanycommands.back. The root alone gives [status]. A path that does not start
            // with the root keeps every literal.
            val path = if (literals.first() == ROOT_COMMAND) literals.drop(1) else literals.toList()
            return PermissionNode(path.ifEmpty { listOf(ROOT_COMMAND_ALONE) }, defaultProfile)
        }
    }
}
