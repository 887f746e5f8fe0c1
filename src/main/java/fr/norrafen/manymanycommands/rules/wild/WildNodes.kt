package fr.norrafen.manymanycommands.rules.wild

import fr.norrafen.manymanycommands.rules.permission.PermissionNode
import fr.norrafen.manymanycommands.rules.permission.Profile

/**
 * The permission nodes protecting the random teleports.
 */
object WildNodes {
    /**
     * TIMED extends the wild command path with "timed" and is listed in ALL on its own.
     */
    val WILD = PermissionNode.ofCommand(Profile.PLAYER, "wild")
    val TIMED = PermissionNode.ofCommand(Profile.PLAYER, "wild", "timed")

    /** Everything the random teleports register. */
    val ALL: List<PermissionNode> = listOf(WILD, TIMED)
}
