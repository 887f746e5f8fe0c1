package fr.norrafen.manymanycommands.rules.groups

import fr.norrafen.manymanycommands.rules.permission.PermissionNode
import fr.norrafen.manymanycommands.rules.permission.Profile

/** Permission nodes of the `/mmc group` and `/mmc permission` branches, administrator by default. */
object GroupsNodes {
    /**
     * These are declared before [GROUP], [PERMISSION] and [ALL]. Object properties initialise in
     * order, so a node moved below the lists would reach them as null.
     */
    val GROUP_LIST: PermissionNode = node("group", "list")
    val GROUP_INFO: PermissionNode = node("group", "info")
    val GROUP_SET: PermissionNode = node("group", "set")
    val GROUP_RESET: PermissionNode = node("group", "reset")
    val GROUP_OF: PermissionNode = node("group", "of")

    val PERMISSION_ALLOW: PermissionNode = node("permission", "allow")
    val PERMISSION_DENY: PermissionNode = node("permission", "deny")
    val PERMISSION_UNSET: PermissionNode = node("permission", "unset")
    val PERMISSION_LIST: PermissionNode = node("permission", "list")

    /** The nodes of the `group` branch. */
    val GROUP = listOf(GROUP_LIST, GROUP_INFO, GROUP_SET, GROUP_RESET, GROUP_OF)

    /** The nodes of the `permission` branch. */
    val PERMISSION = listOf(PERMISSION_ALLOW, PERMISSION_DENY, PERMISSION_UNSET, PERMISSION_LIST)

    /** All the nodes. */
    val ALL = GROUP + PERMISSION

    /**
     * Every node belongs to the administrator profile, under the `manymanycommands` literal,
     * followed by the branch literals, such as "group", "list".
     */
    private fun node(vararg literals: String) =
        PermissionNode.ofCommand(Profile.ADMINISTRATOR, "manymanycommands", *literals)
}
