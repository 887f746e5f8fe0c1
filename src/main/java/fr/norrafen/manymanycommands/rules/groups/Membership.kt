package fr.norrafen.manymanycommands.rules.groups

import fr.norrafen.manymanycommands.rules.data.Holdings
import fr.norrafen.manymanycommands.rules.permission.NodeCatalog

/** A single player's group, grants and revokes. */
data class Membership(
    val group: String? = null,
    val allow: Set<String> = emptySet(), // grants
    val deny: Set<String> = emptySet(),  // revokes
) : Holdings {
     /**
      * Holds only with no group and both lists empty; a player put in "default" has a null group,
      * so such a player with no nodes counts as empty.
      */
     override val isEmpty: Boolean
        get() = group == null && allow.isEmpty() && deny.isEmpty()

    /**
     * The player's own decision on [node], or null when the player's group decides it.
     */
    fun verdict(node: String): Boolean? = when (node) {
        in allow -> true
        in deny -> false
        else -> null
    }

    /** Whether the player's allow list holds a rule set of [family]. */
    fun hasOwnRuleSet(family: String): Boolean =
        allow.any { NodeCatalog.ruleSetOf(it)?.family == family }

    /** Puts the player in [group], or out of it: "default" is not a group. */
    fun inGroup(group: String) = copy(group = group.takeIf { it != Groups.DEFAULT_GROUP })

    /** Grants [node] and drops it from deny. */
    fun allowing(node: String) = copy(allow = allow + node, deny = deny - node)

    /** Revokes [node] and drops it from allow. */
    fun denying(node: String) = copy(allow = allow - node, deny = deny + node)

    /** Forgets [node] entirely, whatever the verdict was. */
    fun without(node: String) = copy(allow = allow - node, deny = deny - node)
}
