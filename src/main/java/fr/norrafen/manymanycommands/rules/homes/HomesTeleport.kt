/*
 * Represents a home teleport result: either a named destination position or a refusal message.
 */
package fr.norrafen.manymanycommands.rules.homes

import fr.norrafen.manymanycommands.rules.common.Position
import fr.norrafen.manymanycommands.rules.message.Message

/**
 * Being sealed, a when over these two cases needs no else branch.
 */
sealed interface HomesTeleport {
    data class Target(val name: String, val position: Position) : HomesTeleport
    data class Refused(val message: Message) : HomesTeleport
}
