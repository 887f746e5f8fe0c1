package fr.norrafen.manymanycommands.rules.tpa

import fr.norrafen.manymanycommands.rules.permission.PermissionNode
import fr.norrafen.manymanycommands.rules.permission.Profile

/**
 * The permission nodes the tpa commands read, all of them under the player profile.
 */
object TpaNodes {
    /**
     * Every node is built under Profile.PLAYER with its command's own name, so each one matches a
     * single command.
     */
    val TPA: PermissionNode = PermissionNode.ofCommand(Profile.PLAYER, "tpa")
    val TPAHERE: PermissionNode = PermissionNode.ofCommand(Profile.PLAYER, "tpahere")
    val TPAACCEPT: PermissionNode = PermissionNode.ofCommand(Profile.PLAYER, "tpaaccept")
    val TPADENY: PermissionNode = PermissionNode.ofCommand(Profile.PLAYER, "tpadeny")
    val TPACANCEL: PermissionNode = PermissionNode.ofCommand(Profile.PLAYER, "tpacancel")
    /**
     * A node added here must also be listed in ALL.
     */
    val TPATOGGLE: PermissionNode = PermissionNode.ofCommand(Profile.PLAYER, "tpatoggle")

    /** All the tpa nodes. */
    val ALL: List<PermissionNode> = listOf(TPA, TPAHERE, TPAACCEPT, TPADENY, TPACANCEL, TPATOGGLE)
}
