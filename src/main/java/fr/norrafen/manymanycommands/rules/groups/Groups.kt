package fr.norrafen.manymanycommands.rules.groups

/**
 * The groups that passed validation, their never-empty invariant made structural by the
 * shipped [DEFAULT_GROUP] fallback.
 */
data class Groups(val groups: Map<String, GroupDefinition>) {
    val names: List<String> get() = groups.keys.toList()

    /**
     * This returns null for an undefined name, while effective falls back to the default.
     */
    operator fun get(name: String): GroupDefinition? = groups[name]

    /**
     * The group actually in force for [name]: its own when defined, the default otherwise,
     * so a membership naming a group that is no longer defined falls back to the default.
     */
    fun effective(name: String?): GroupDefinition = name?.let { groups[it] } ?: groups.getValue(DEFAULT_GROUP)

    companion object {
        // effective uses getValue on this key, so every Groups must contain it or that call
        // throws.
        const val DEFAULT_GROUP = "default"

        /** The shipped groups: only the default group, with no rules. */
        val SHIPPED = Groups(mapOf(DEFAULT_GROUP to GroupDefinition()))
    }
}
