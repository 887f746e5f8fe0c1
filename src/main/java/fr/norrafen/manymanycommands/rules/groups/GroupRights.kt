package fr.norrafen.manymanycommands.rules.groups

import fr.norrafen.manymanycommands.rules.permission.NodeCatalog
import fr.norrafen.manymanycommands.rules.permission.PermissionNode

/**
 * The verification ladder of the group authority: personal overrides, then that player's
 * own rule-sets, then the group's overrides, then the group's rule-sets, then the default
 * (null, to the vanilla fallback).
 *
 * A player's own rule-sets answer even when they sit below the group's: the group's are a
 * default for its members, not a ceiling placed over them.
 */
object GroupRights {
    fun verdict(membership: Membership?, group: GroupDefinition, node: PermissionNode): Boolean? {
        membership?.verdict(node.name)?.let { return it }
        // A node outside every rule-set is decided by the group's overrides alone, and the
        // player's or group's rule-sets are never consulted.
        val ruleSet = NodeCatalog.ruleSetOf(node) ?: return group.verdict(node.name)
        // This line is reached only when the membership gave no verdict. A member with any
        // rule-set in this family is refused here instead of inheriting the group's set.
        if (membership?.hasOwnRuleSet(ruleSet.family) == true) return false
        // A group set that does not match gives null, not false, so the vanilla fallback decides.
        return if (group.ruleSets[ruleSet.family] == ruleSet.set) true else null
    }
}
