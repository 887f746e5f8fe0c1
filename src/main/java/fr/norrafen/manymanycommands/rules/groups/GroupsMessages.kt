package fr.norrafen.manymanycommands.rules.groups

import fr.norrafen.manymanycommands.rules.message.MessageFamily

/** The messages of the groups family. */
object GroupsMessages : MessageFamily("groups") {
    // Group listing.
    val LIST_GROUP_ONE = display("list.group.one")
    val LIST_GROUP_MANY = display("list.group.many")
    // Group details: rule-sets, overrides and members.
    val INFO_RULE_SET = display("info.rule_set")
    val INFO_ALLOW = display("info.allow")
    val INFO_ALLOW_NONE = display("info.allow.none")
    val INFO_DENY = display("info.deny")
    val INFO_DENY_NONE = display("info.deny.none")
    val INFO_MEMBERS = display("info.members")
    val INFO_MEMBERS_NONE = display("info.members.none")

    // A player's group.
    val GROUP_OF = display("group_of")

    // Successful changes.
    val JOINED = success("joined")
    val ALLOWED = success("allowed")
    val DENIED = success("denied")
    val UNSET = success("unset")

    // Permission queries: allowed, denied or undecided.
    val PERMISSION_ALLOWED = display("permission.allowed")
    val PERMISSION_DENIED = display("permission.denied")
    val PERMISSION_NONE = display("permission.none")

    // Refusals: authority unavailable, unknown group, player or node, inactive subtree.
    val UNAVAILABLE = refusal("unavailable")
    val UNKNOWN_GROUP = refusal("unknown_group")
    val UNKNOWN_PLAYER = refusal("unknown_player")
    val UNKNOWN_NODE = refusal("unknown_node")
    val INACTIVE = refusal("inactive")

    // Status lines for missing groups and rule-sets.
    val STATUS_MISSING_GROUP_ONE = display("status.missing_group.one")
    val STATUS_MISSING_GROUP_MANY = display("status.missing_group.many")
    val STATUS_MISSING_RULE_SET = display("status.missing_rule_set")
}
