/*
 * Defines the permission nodes for the warps command, each built by PermissionNode.ofCommand from
 * a default Profile and a path under "warps". Per-key access nodes are built on demand by access,
 * so ALL holds only the nine fixed nodes.
 */
package fr.norrafen.manymanycommands.rules.warps

import fr.norrafen.manymanycommands.rules.permission.PermissionNode
import fr.norrafen.manymanycommands.rules.permission.Profile

/**
 * The /warps permission nodes.
 */
object WarpsNodes {
    /**
     * Teleporting and listing default to the PLAYER profile, while every other fixed node defaults
     * to ADMINISTRATOR.
     */
    val TELEPORT: PermissionNode = PermissionNode.ofCommand(Profile.PLAYER, "warps", "teleport")

    /**
     * Same path as TELEPORT plus "others", but it defaults to ADMINISTRATOR instead of PLAYER.
     */
    val TELEPORT_OTHERS: PermissionNode = PermissionNode.ofCommand(Profile.ADMINISTRATOR, "warps", "teleport", "others")

    val LIST: PermissionNode = PermissionNode.ofCommand(Profile.PLAYER, "warps", "list")

    val CREATE: PermissionNode = PermissionNode.ofCommand(Profile.ADMINISTRATOR, "warps", "create")

    val DELETE: PermissionNode = PermissionNode.ofCommand(Profile.ADMINISTRATOR, "warps", "delete")

    val RENAME: PermissionNode = PermissionNode.ofCommand(Profile.ADMINISTRATOR, "warps", "rename")

    val MOVE: PermissionNode = PermissionNode.ofCommand(Profile.ADMINISTRATOR, "warps", "move")

    val RESTRICT: PermissionNode = PermissionNode.ofCommand(Profile.ADMINISTRATOR, "warps", "restrict")

    val UNRESTRICT: PermissionNode = PermissionNode.ofCommand(Profile.ADMINISTRATOR, "warps", "unrestrict")

    /** Accès par groupe d'accès (warps.access.[key]). */
    fun access(key: String): PermissionNode =
        PermissionNode(listOf("warps", "access", key), Profile.ADMINISTRATOR)

    /** Tous les nœuds /warps. */
    val ALL: List<PermissionNode> = listOf(TELEPORT, TELEPORT_OTHERS, LIST, CREATE, DELETE, RENAME, MOVE, RESTRICT, UNRESTRICT)
}
