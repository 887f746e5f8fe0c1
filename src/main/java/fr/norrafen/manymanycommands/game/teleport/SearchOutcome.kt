package fr.norrafen.manymanycommands.game.teleport

import fr.norrafen.manymanycommands.rules.message.Message

/** What a destination search found for the actor: a destination, or the message refusing one. */
sealed interface SearchOutcome {
    data class Found(val destination: Location) : SearchOutcome

    /**
     * Carries the message sent back in place of any destination.
     */
    data class Refused(val message: Message) : SearchOutcome
}
