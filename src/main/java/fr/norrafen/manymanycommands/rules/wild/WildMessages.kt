package fr.norrafen.manymanycommands.rules.wild

import fr.norrafen.manymanycommands.rules.message.Message
import fr.norrafen.manymanycommands.rules.message.MessageFamily
import fr.norrafen.manymanycommands.rules.message.Situation
import fr.norrafen.manymanycommands.rules.message.TranslatableText

/**
 * Every situation key below is created through this family named "wild".
 */
object WildMessages : MessageFamily("wild") {
    /** The random landed. */
    val ARRIVED: Situation = success("arrived")

    /** A timed window opened. */
    val TIMED_OPENED: Situation = display("timed.opened")
    /** The window was already open; the player joined it. */
    val TIMED_JOINED: Situation = display("timed.joined")

    /**
     * Filled with the departure dimension by WildRefusals.
     */
    val DEPARTURE_FORBIDDEN: Situation = refusal("departure_forbidden")
    val QUOTA_REACHED_ONE: Situation = refusal("quota_reached.one")
    val QUOTA_REACHED_MANY: Situation = refusal("quota_reached.many")
    /** No safe point was found after several tries. */
    val NO_SAFE_POINT: Situation = refusal("no_safe_point")
    /** The border leaves too little room for a random. */
    val BORDER_TOO_NARROW: Situation = refusal("border_too_narrow")
    val UNAVAILABLE: Situation = refusal("unavailable")

    /**
     * Only a count of exactly one takes the singular form. Any other count, zero included, takes
     * the plural: uses 3 picks QUOTA_REACHED_MANY with 3 and the wait text.
     */
    fun quotaReached(uses: Long, wait: TranslatableText): Message {
        val situation = if (uses == 1L) QUOTA_REACHED_ONE else QUOTA_REACHED_MANY
        return situation.with(uses, wait)
    }
}
