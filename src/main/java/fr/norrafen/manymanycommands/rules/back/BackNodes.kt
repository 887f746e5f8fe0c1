package fr.norrafen.manymanycommands.rules.back

import fr.norrafen.manymanycommands.rules.permission.PermissionNode
import fr.norrafen.manymanycommands.rules.permission.Profile

/** Permission nodes of `/back`, open to players. */
object BackNodes {
    /**
     * Granted under the player profile, so ordinary players may run it.
     */
    val BACK = PermissionNode.ofCommand(Profile.PLAYER, "back")
}
