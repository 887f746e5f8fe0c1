package fr.norrafen.manymanycommands.rules.mod

import fr.norrafen.manymanycommands.rules.permission.PermissionNode
import fr.norrafen.manymanycommands.rules.permission.Profile

/**
 * The mod's own commands,
 * the only ones, with [ModNodes.STATUS] and [ModNodes.RELOAD].
 */
object ModNodes {
    /** Shows the mod's status. */
    val STATUS = PermissionNode.ofCommand(Profile.ADMINISTRATOR, "manymanycommands")

    /** Re-reads and applies the file as-is. */
    val RELOAD = PermissionNode.ofCommand(Profile.ADMINISTRATOR, "manymanycommands", "reload")

    /**
     * STATUS comes first. A node declared above but left out here is absent from ALL.
     */
    val ALL = listOf(STATUS, RELOAD)
}
