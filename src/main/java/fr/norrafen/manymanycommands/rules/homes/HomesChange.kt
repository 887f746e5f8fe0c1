/*
 * Outcome of a homes change: updated PlayerHomes plus a message, or a refusal carrying only a
 * message.
 */
package fr.norrafen.manymanycommands.rules.homes

import fr.norrafen.manymanycommands.rules.message.Message

sealed interface HomesChange {
    val message: Message

    data class Applied(val homes: PlayerHomes, override val message: Message) : HomesChange

    data class Refused(override val message: Message) : HomesChange
}
