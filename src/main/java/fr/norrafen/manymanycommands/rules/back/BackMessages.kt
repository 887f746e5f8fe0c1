/*
 * Message keys for /back in the "back" family; ARRIVED is the only success, and quotaReached picks
 * a singular or plural wording.
 */
package fr.norrafen.manymanycommands.rules.back

import fr.norrafen.manymanycommands.rules.message.Message
import fr.norrafen.manymanycommands.rules.message.MessageFamily
import fr.norrafen.manymanycommands.rules.message.TranslatableText

object BackMessages : MessageFamily("back") {
    val NO_POSITION = refusal("no_position")
    val DEPARTURE_FORBIDDEN = refusal("departure_forbidden")
    val DIMENSION_MISSING = refusal("dimension_missing")
    val QUOTA_REACHED_ONE = refusal("quota_reached.one")
    val QUOTA_REACHED_MANY = refusal("quota_reached.many")
    val ARRIVED = success("arrived")
    val UNAVAILABLE = refusal("unavailable")

    fun quotaReached(uses: Long, wait: TranslatableText): Message {
        // Exactly 1 use takes the "one" key; any other count, 0 included, takes "many". For
        // example, 3 uses gives quota_reached.many filled with 3 and the wait.
        val situation = if (uses == 1L) QUOTA_REACHED_ONE else QUOTA_REACHED_MANY
        return situation.with(uses, wait)
    }
}
