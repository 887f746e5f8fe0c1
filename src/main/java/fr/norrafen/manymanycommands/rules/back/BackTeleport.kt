package fr.norrafen.manymanycommands.rules.back

import fr.norrafen.manymanycommands.rules.common.Position
import fr.norrafen.manymanycommands.rules.message.Message

/**
 * How a `/back` request resolves: a refusal for the player, or the position
 * to bring them back to.
 */
sealed interface BackTeleport {
    data class Target(val position: Position) : BackTeleport
    /**
     * The message goes to the player in place of any teleport.
     */
    data class Refused(val message: Message) : BackTeleport
}
