package fr.norrafen.manymanycommands.rules.teleport

import fr.norrafen.manymanycommands.rules.common.CommonMessages
import fr.norrafen.manymanycommands.rules.common.DurationWording
import fr.norrafen.manymanycommands.rules.message.Message

/**
 * What an armed teleport does this time it is looked at.
 *
 * Pure: it turns "the time it is now" into "what to show the player", and the caller only has to
 * relay the answer.
 */
sealed interface DelayStep {
    /** The delay has run out: bring the player to arrival. */
    data object Arrive : DelayStep

    /** The countdown shown has not changed: say nothing. */
    data object Wait : DelayStep

    /** Show the countdown. Only the seconds left are news. */
    data class Show(val seconds: Long) : DelayStep {
        /**
         * Only the seconds are stored and the text is built on each read, so two Show values with
         * equal seconds compare equal and read the same.
         */
        val message: Message
            get() = CommonMessages.TELEPORT_COUNTDOWN.with(DurationWording.text(seconds))
    }
}
