package fr.norrafen.manymanycommands.rules.warps

import fr.norrafen.manymanycommands.rules.common.Position
import fr.norrafen.manymanycommands.rules.message.Message

/**
 * Décision du déplacement vers un warp : la cible (nom + position), ou un refus accompagné
 * de son message.
 */
sealed interface WarpsTeleport {
    /**
     * Target pairs the warp name with its position; Refused carries only the message.
     */
    data class Target(val name: String, val position: Position) : WarpsTeleport

    data class Refused(val message: Message) : WarpsTeleport
}
