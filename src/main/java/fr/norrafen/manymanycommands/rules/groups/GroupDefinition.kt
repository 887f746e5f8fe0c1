package fr.norrafen.manymanycommands.rules.groups

/**
 * One permission-group definition. It carries only the rules: the group's name is the key
 * it is stored under in [Groups].
 *
 * [ruleSets] keys are rule-set families, values are set names (an absent key, or a null
 * value, sets no policy). [allow] and [deny] are overrides over individual nodes.
 */
data class GroupDefinition(
    val ruleSets: Map<String, String?> = emptyMap(),
    val allow: Set<String> = emptySet(),
    val deny: Set<String> = emptySet(),
) {
    /**
     * This group's verdict on [node]: allow wins, then deny, and a node decided by neither
     * returns null so the authority ladder continues.
     */
    fun verdict(node: String): Boolean? = when {
        // Allow is checked first, so a node listed in both allow and deny is allowed.
        node in allow -> true
        node in deny -> false
        else -> null
    }
}
