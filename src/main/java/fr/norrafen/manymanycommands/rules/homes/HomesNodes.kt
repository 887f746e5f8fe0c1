/*
 * Builds the permission nodes of the homes commands through PermissionNode.ofCommand, each from a
 * profile and a path of segments. The seven nodes for a player's own homes use Profile.PLAYER, and
 * the eight of the "player" branch use Profile.ADMINISTRATOR. These are grouped into
 * PLAYER_COMMANDS and PLAYER_BRANCH, which are joined into ALL. Kotlin initializes the object's
 * properties in the order they are written, so the lists must stay below the nodes they reference.
 */
package fr.norrafen.manymanycommands.rules.homes

import fr.norrafen.manymanycommands.rules.permission.PermissionNode
import fr.norrafen.manymanycommands.rules.permission.Profile

/** Permission nodes of the homes commands, grouped by audience. */
object HomesNodes {
    /** Commands available to the player on their own homes. */
    val CREATE: PermissionNode = PermissionNode.ofCommand(Profile.PLAYER, "homes", "create")
    /**
     * Each command for one's own homes shares the "homes" prefix and adds a single segment.
     */
    val TELEPORT: PermissionNode = PermissionNode.ofCommand(Profile.PLAYER, "homes", "teleport")
    val DELETE: PermissionNode = PermissionNode.ofCommand(Profile.PLAYER, "homes", "delete")
    val LIST: PermissionNode = PermissionNode.ofCommand(Profile.PLAYER, "homes", "list")
    val RENAME: PermissionNode = PermissionNode.ofCommand(Profile.PLAYER, "homes", "rename")
    val MOVE: PermissionNode = PermissionNode.ofCommand(Profile.PLAYER, "homes", "move")
    val DEFAULT: PermissionNode = PermissionNode.ofCommand(Profile.PLAYER, "homes", "default")

    /** "player" branch: manage another player's homes. */
    val PLAYER_CREATE: PermissionNode = PermissionNode.ofCommand(Profile.ADMINISTRATOR, "homes", "player", "create")
    /**
     * Branch nodes insert "player" after "homes", which keeps them separate from the
     * player-profile node with the same final segment.
     */
    val PLAYER_TELEPORT: PermissionNode = PermissionNode.ofCommand(Profile.ADMINISTRATOR, "homes", "player", "teleport")
    /**
     * Goes one segment below PLAYER_TELEPORT, so it is a separate node from plain player teleport
     * and is listed right after it in PLAYER_BRANCH.
     */
    val PLAYER_TELEPORT_OTHERS: PermissionNode = PermissionNode.ofCommand(Profile.ADMINISTRATOR, "homes", "player", "teleport", "others")
    val PLAYER_DELETE: PermissionNode = PermissionNode.ofCommand(Profile.ADMINISTRATOR, "homes", "player", "delete")
    val PLAYER_LIST: PermissionNode = PermissionNode.ofCommand(Profile.ADMINISTRATOR, "homes", "player", "list")
    val PLAYER_RENAME: PermissionNode = PermissionNode.ofCommand(Profile.ADMINISTRATOR, "homes", "player", "rename")
    val PLAYER_MOVE: PermissionNode = PermissionNode.ofCommand(Profile.ADMINISTRATOR, "homes", "player", "move")
    /**
     * A new node is not part of PLAYER_BRANCH or ALL until it is also added to the list below.
     */
    val PLAYER_DEFAULT: PermissionNode = PermissionNode.ofCommand(Profile.ADMINISTRATOR, "homes", "player", "default")

    /** The commands of the player profile. */
    val PLAYER_COMMANDS = listOf(CREATE, TELEPORT, DELETE, LIST, RENAME, MOVE, DEFAULT)

    /** The "player" branch, default to administrator. */
    val PLAYER_BRANCH = listOf(
        PLAYER_CREATE, PLAYER_TELEPORT, PLAYER_TELEPORT_OTHERS, PLAYER_DELETE,
        PLAYER_LIST, PLAYER_RENAME, PLAYER_MOVE, PLAYER_DEFAULT,
    )

    /** All the nodes. */
    val ALL = PLAYER_COMMANDS + PLAYER_BRANCH
}
