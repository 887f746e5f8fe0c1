package fr.norrafen.manymanycommands.rules.groups

import fr.norrafen.manymanycommands.rules.data.FamilyData
import fr.norrafen.manymanycommands.rules.data.PlayerEntry
import fr.norrafen.manymanycommands.rules.message.Message
import fr.norrafen.manymanycommands.rules.permission.NodeCatalog
import fr.norrafen.manymanycommands.rules.permission.RuleSetNode
import fr.norrafen.manymanycommands.rules.players.PlayerRef
import fr.norrafen.manymanycommands.rules.players.PlayerRegistry
import fr.norrafen.manymanycommands.rules.ruleset.RulesTable
import java.util.UUID

/**
 * Groups's `/mmc` subcommands, pure functions. Each one receives the last state
 * and returns a `GroupsOutcome`: new state of the memberships or response to
 * show to the admin (`Message`).
 */
object GroupsAdmin {
    /**
     * Response to `group list`: all defined groups with the number of members each one.
     * `default` counts the `PlayerRegistry` players whose effective group is `default`;
     * if there's no registry, the `default` count is 0.
     */
    fun list(
        groups: Groups,
        memberships: FamilyData<Membership>,
        registry: PlayerRegistry?,
    ): List<Message> {
        // Counted once up front and then read for every non-default group.
        val counts = MembershipsRules.countByGroup(memberships)
        return groups.names.map { name ->
            val members = if (name == Groups.DEFAULT_GROUP) {
                // `default` cannot come from `counts` because its members have no stored entry; it
                // is rebuilt from the registry and is 0 when there is none.
                membersOf(name, groups, memberships, registry).size
            } else {
                counts[name] ?: 0
            }
            // Exactly 1 member picks the singular message; 0 and 2 or more use the plural one.
            val situation =
                if (members == 1) GroupsMessages.LIST_GROUP_ONE else GroupsMessages.LIST_GROUP_MANY
            situation.with(name, members)
        }
    }

    /**
     * Response to `group info <group>`: the `ruleSet` of each family (`default` if
     * none is assigned), the allow/deny lists and the members (by name, resolved
     * against the `PlayerRegistry` if present, UUID otherwise).
     * Unknown group = `Refused`.
     */
    fun info(
        name: String,
        groups: Groups,
        memberships: FamilyData<Membership>,
        registry: PlayerRegistry?,
    ): GroupsOutcome {
        // An unknown group is refused before any member lookup takes place.
        val group = groups[name]
            ?: return GroupsOutcome.Refused(GroupsMessages.UNKNOWN_GROUP.with(name))
        val memberNames = membersOf(name, groups, memberships, registry).map { nameOf(it, registry) }
        return GroupsOutcome.Shown(
            NodeCatalog.FAMILIES.map { family ->
                GroupsMessages.INFO_RULE_SET.with(family, group.ruleSets[family] ?: RulesTable.DEFAULT_SET)
            } + listOf(
                if (group.allow.isEmpty()) GroupsMessages.INFO_ALLOW_NONE.with()
                else GroupsMessages.INFO_ALLOW.with(group.allow.joinToString(", ")),
                if (group.deny.isEmpty()) GroupsMessages.INFO_DENY_NONE.with()
                else GroupsMessages.INFO_DENY.with(group.deny.joinToString(", ")),
                if (memberNames.isEmpty()) GroupsMessages.INFO_MEMBERS_NONE.with()
                else GroupsMessages.INFO_MEMBERS.with(memberNames.joinToString(", ")),
            ),
        )
    }

    /**
     * Members of `group` by UUID — `default` is the complementary group:
     * `PlayerRegistry` players without a defined group (no entry, no `group`
     * or a `group` that isn't defined).
     */
    fun membersOf(
        name: String,
        groups: Groups,
        memberships: FamilyData<Membership>,
        registry: PlayerRegistry?,
    ): List<UUID> = if (name == Groups.DEFAULT_GROUP) {
        // Only registry players are scanned, so a player with no stored entry still counts as
        // `default`, while one stored but absent from the registry is never listed. A stored group
        // that is no longer defined also falls back to `default` here.
        registry?.players?.keys?.filter { effectiveGroup(groups, memberships[it]?.holdings) == Groups.DEFAULT_GROUP }.orEmpty()
    } else {
        // Stored groups are matched by exact name, so no registry is needed. This branch never
        // runs for `default`, whose members are derived rather than stored.
        memberships.players.filterValues { it.holdings.group == name }.keys.toList()
    }

    /** Effective group: the membership's group if it is defined, `default` otherwise. */
    fun effectiveGroup(groups: Groups, membership: Membership?): String =
        membership?.group?.takeIf { groups[it] != null } ?: Groups.DEFAULT_GROUP

    /** Name of a player by `PlayerRegistry`, UUID if he is unknown. */
    fun nameOf(player: UUID, registry: PlayerRegistry?): String =
        registry?.get(player)?.name ?: player.toString()

    /** `group set <player> <group>`: puts the player in the group (`inGroup`); unknown group = `Refused`. */
    fun set(player: PlayerRef, group: String, groups: Groups, memberships: FamilyData<Membership>): GroupsOutcome {
        // The group is checked before `changed` runs, so an unknown group never yields a new
        // state.
        if (groups[group] == null) return GroupsOutcome.Refused(GroupsMessages.UNKNOWN_GROUP.with(group))
        return changed(player, memberships, GroupsMessages.JOINED.with(player.name, group)) { it.inGroup(group) }
    }

    /** Puts the player back in the complementary group (`inGroup("default")`). */
    fun reset(player: PlayerRef, memberships: FamilyData<Membership>): GroupsOutcome.Changed =
        changed(player, memberships, GroupsMessages.JOINED.with(player.name, Groups.DEFAULT_GROUP)) { it.inGroup(Groups.DEFAULT_GROUP) }

    /** `group of <player>`: informative response about the group (no state change). */
    fun of(player: PlayerRef, groups: Groups, memberships: FamilyData<Membership>): Message =
        GroupsMessages.GROUP_OF.with(player.name, effectiveGroup(groups, memberships[player.id]?.holdings))

    /** `permission allow <player> <node>`: grants the node to this player (personal). */
    fun allow(
        player: PlayerRef,
        node: String,
        memberships: FamilyData<Membership>,
        hasRuleSet: (RuleSetNode) -> Boolean,
    ): GroupsOutcome = withKnownNode(node, hasRuleSet) { name ->
        changed(player, memberships, GroupsMessages.ALLOWED.with(name, player.name)) { it.allowing(name) }
    }

    /** `permission deny <player> <node>`: explicit personal refusal. */
    fun deny(
        player: PlayerRef,
        node: String,
        memberships: FamilyData<Membership>,
        hasRuleSet: (RuleSetNode) -> Boolean,
    ): GroupsOutcome = withKnownNode(node, hasRuleSet) { name ->
        changed(player, memberships, GroupsMessages.DENIED.with(name, player.name)) { it.denying(name) }
    }

    /** `permission unset <player> <node>`: removes the player's personal rule for the node (`without`). */
    fun unset(player: PlayerRef, node: String, memberships: FamilyData<Membership>): GroupsOutcome.Changed =
        changed(player, memberships, GroupsMessages.UNSET.with(player.name, node)) { it.without(node) }

    /**
     * `permission list <player>`: personal allow/deny lists of the player.
     * Nothing personal (or no membership) gives `PERMISSION_NONE`, not an error.
     */
    fun permissions(player: PlayerRef, memberships: FamilyData<Membership>): List<Message> {
        // A missing membership reads as empty, so it gives `PERMISSION_NONE` like a membership
        // with no rules.
        val membership = memberships[player.id]?.holdings ?: Membership()
        return (
            membership.allow.map { GroupsMessages.PERMISSION_ALLOWED.with(it) } +
                membership.deny.map { GroupsMessages.PERMISSION_DENIED.with(it) }
            ).ifEmpty { listOf(GroupsMessages.PERMISSION_NONE.with(player.name)) }
    }

    /**
     * Resolves the node through `NodeCatalog` and passes its name to `block`; refuses it
     * if it is unknown or if its rule set doesn't exist.
     */
    private inline fun withKnownNode(
        node: String,
        hasRuleSet: (RuleSetNode) -> Boolean,
        block: (String) -> GroupsOutcome,
    ): GroupsOutcome {
        val known = NodeCatalog.parse(node)
            ?: return GroupsOutcome.Refused(GroupsMessages.UNKNOWN_NODE.with(node))
        val ruleSet = NodeCatalog.ruleSetOf(known)
        // A node whose catalog entry has no rule set is accepted as is; only a node tied to a rule
        // set needs that set to exist.
        if (ruleSet != null && !hasRuleSet(ruleSet)) {
            return GroupsOutcome.Refused(GroupsMessages.UNKNOWN_NODE.with(node))
        }
        // `block` receives the parsed node's name, not the raw argument, so stored rules use the
        // catalog's form.
        return block(known.name)
    }

    /**
     * Helper shared between `set`, `reset`, `allow`, `deny` and `unset`: applies `change`
     * to the player's membership (empty if none) and returns the changed state.
     */
    private inline fun changed(
        player: PlayerRef,
        memberships: FamilyData<Membership>,
        message: Message,
        change: (Membership) -> Membership,
    ): GroupsOutcome.Changed {
        // A player without an entry starts from an empty `Membership`. The stored name is
        // rewritten from `player.name` on every change.
        val membership = memberships[player.id]?.holdings ?: Membership()
        return GroupsOutcome.Changed(
            memberships.with(player.id, PlayerEntry(player.name, change(membership))),
            message,
        )
    }
}
