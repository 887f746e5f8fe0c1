package fr.norrafen.manymanycommands.rules.permission

import fr.norrafen.manymanycommands.rules.back.BackNodes
import fr.norrafen.manymanycommands.rules.back.BackRules
import fr.norrafen.manymanycommands.rules.common.NameRules
import fr.norrafen.manymanycommands.rules.groups.GroupsNodes
import fr.norrafen.manymanycommands.rules.homes.HomesNodes
import fr.norrafen.manymanycommands.rules.homes.HomesRules
import fr.norrafen.manymanycommands.rules.mod.ModNodes
import fr.norrafen.manymanycommands.rules.ruleset.RulesTable
import fr.norrafen.manymanycommands.rules.teleport.BypassNodes
import fr.norrafen.manymanycommands.rules.tpa.TpaNodes
import fr.norrafen.manymanycommands.rules.tpa.TpaRules
import fr.norrafen.manymanycommands.rules.warps.WarpsNodes
import fr.norrafen.manymanycommands.rules.warps.WarpsRules
import fr.norrafen.manymanycommands.rules.wild.WildNodes
import fr.norrafen.manymanycommands.rules.wild.WildRules

/** The registered permission nodes, with their default profiles. */
internal object NodeCatalog {

    // The segments parse recognizes in the warp access and rule-set nodes.
    private const val RULES_SEGMENT = "rules"
    private const val WARPS_SEGMENT = "warps"
    private const val ACCESS_SEGMENT = "access"

    /** The nodes registered beside the rule-sets: commands and the bypasses. */
    val FIXED: List<PermissionNode> = HomesNodes.ALL + WarpsNodes.ALL + BackNodes.BACK +
        WildNodes.ALL + TpaNodes.ALL + ModNodes.ALL + GroupsNodes.ALL +
        listOf(BypassNodes.DELAY, BypassNodes.COOLDOWN, BypassNodes.QUOTA)

    /** The family names, read from the rule tables. */
    val FAMILIES: List<String> = listOf(HomesRules, WarpsRules, BackRules, WildRules, TpaRules).map { it.family }

    // Built once, for the lookups of parse.
    private val fixedByName: Map<String, PermissionNode> = FIXED.associateBy { it.name }

    /**
     * Rebuilds a node from its name: a fixed node, a warp access node or a
     * rule-set node; null for any other name.
     */
    fun parse(name: String): PermissionNode? {
        // Fixed names are matched first, so a fixed node keeps its own default profile even when
        // its name also fits the warp or rule-set shape.
        fixedByName[name]?.let { return it }
        if (!name.startsWith("manymanycommands.")) return null
        val segments = name.removePrefix("manymanycommands.").split('.')
        // Exactly three segments after the prefix are accepted, and the last must pass
        // NameRules.isLowercaseName; `manymanycommands.warps.access.spawn` gives warps, access,
        // spawn.
        if (segments.size != 3 || !NameRules.isLowercaseName(segments[2])) return null
        return when {
            segments[0] == WARPS_SEGMENT && segments[1] == ACCESS_SEGMENT -> WarpsNodes.access(segments[2])
            // The family must be one of FAMILIES. Rule-set nodes get no default profile, so they
            // are denied unless the loader answers.
            segments[0] == RULES_SEGMENT && segments[1] in FAMILIES ->
                PermissionNode(segments, defaultProfile = null)
            else -> null
        }
    }

    /** The rule-set a node names; null for the other nodes. */
    fun ruleSetOf(node: PermissionNode): RuleSetNode? =
        if (node.segments.size == 3 && node.segments[0] == RULES_SEGMENT)
            /**
             * Only the shape is checked here. The segments rules, homes, vip give
             * RuleSetNode("homes", "vip") even when the node was not built by parse.
             */
            RuleSetNode(node.segments[1], node.segments[2])
        else null

    fun ruleSetOf(name: String): RuleSetNode? = parse(name)?.let { ruleSetOf(it) }
}
