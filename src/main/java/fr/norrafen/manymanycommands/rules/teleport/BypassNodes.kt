package fr.norrafen.manymanycommands.rules.teleport

import fr.norrafen.manymanycommands.rules.permission.PermissionNode
import fr.norrafen.manymanycommands.rules.permission.Profile

/** The permission nodes that dispense with parts of the teleport rules. */
object BypassNodes {
    /** Teleports without the immobility delay. */
    val DELAY = PermissionNode(listOf("bypass", "delay"), Profile.ADMINISTRATOR)

    /** Teleports without a cooldown left behind. */
    val COOLDOWN = PermissionNode(listOf("bypass", "cooldown"), Profile.ADMINISTRATOR)

    /** Teleports without the arrival quota to respect. */
    val QUOTA = PermissionNode(listOf("bypass", "quota"), Profile.ADMINISTRATOR)
}
