package fr.norrafen.manymanycommands.rules.tpa

import fr.norrafen.manymanycommands.rules.common.DurationWording
import fr.norrafen.manymanycommands.rules.message.Choice
import fr.norrafen.manymanycommands.rules.message.Fragment
import fr.norrafen.manymanycommands.rules.message.Message
import fr.norrafen.manymanycommands.rules.message.MessageFamily
import fr.norrafen.manymanycommands.rules.message.Situation
import fr.norrafen.manymanycommands.rules.message.TranslatableText

/**
 * The wording for the tpa commands, kept in one place. The request received by the recipient carries two
 * clickable choices, accept and deny, each running its command against the requester's name.
 */
object TpaMessages : MessageFamily("tpa") {
    /**
     * Each key is given relative to the "tpa" family passed above.
     */
    val SENT: Situation = success("sent")
    val RECEIVED_TPA: Situation = display("received.tpa")
    val RECEIVED_TPAHERE: Situation = display("received.tpahere")
    /**
     * Labels for the two clickable choices that received attaches.
     */
    val ACCEPT_WORD: Fragment = fragment("received.accept")
    val DENY_WORD: Fragment = fragment("received.deny")
    val SELF: Situation = refusal("self")
    val NOT_CONNECTED: Situation = refusal("not_connected")
    val CLOSED: Situation = refusal("closed")
    val TOO_SOON: Situation = refusal("too_soon")
    /**
     * Chosen by quotaReached: ONE only when uses is exactly 1, MANY for every other count, zero
     * included.
     */
    val QUOTA_REACHED_ONE: Situation = refusal("quota_reached.one")
    val QUOTA_REACHED_MANY: Situation = refusal("quota_reached.many")

    val ACCEPTED_REQUESTER: Situation = success("accepted.requester")
    val ACCEPTED_RECIPIENT: Situation = success("accepted.recipient")
    /**
     * A denial reaches the requester as a refusal but is confirmed to the recipient as a success.
     */
    val DENIED_REQUESTER: Situation = refusal("denied.requester")
    val DENIED_RECIPIENT: Situation = success("denied.recipient")
    val CANCELLED_REQUESTER: Situation = success("cancelled.requester")
    val CANCELLED_RECIPIENT: Situation = display("cancelled.recipient")
    val EXPIRED_REQUESTER: Situation = display("expired.requester")
    val EXPIRED_RECIPIENT: Situation = display("expired.recipient")
    val NONE_PENDING: Situation = refusal("none_pending")
    val NONE_FROM: Situation = refusal("none_from")
    val NONE_TO_CANCEL: Situation = refusal("none_to_cancel")
    val DEPARTURE_FORBIDDEN: Situation = refusal("departure_forbidden")
    /** The arrival, told to the traveler and to the host. */
    val ARRIVED_TRAVELER: Situation = success("arrived.traveler")
    val ARRIVED_HOST: Situation = display("arrived.host")

    /** A teleport that did not happen, completed by one of the causes below. */
    val NOT_DONE: Situation = display("not_done")
    /**
     * These fragments are not shown alone; each one completes NOT_DONE to say why the teleport
     * failed.
     */
    val CAUSE_DEPARTURE_FORBIDDEN: Fragment = fragment("cause.departure_forbidden")
    val CAUSE_PENDING: Fragment = fragment("cause.pending")
    val CAUSE_COOLDOWN: Fragment = fragment("cause.cooldown")
    val CAUSE_OBSTRUCTED: Fragment = fragment("cause.obstructed")
    val CAUSE_LAVA_OR_FIRE: Fragment = fragment("cause.lava_or_fire")
    val CAUSE_VOID: Fragment = fragment("cause.void")
    val CAUSE_MOVED: Fragment = fragment("cause.moved")
    val CAUSE_DAMAGED: Fragment = fragment("cause.damaged")
    val CAUSE_DIED: Fragment = fragment("cause.died")
    val CAUSE_CHANGED_DIMENSION: Fragment = fragment("cause.changed_dimension")
    val CAUSE_DISCONNECTED: Fragment = fragment("cause.disconnected")
    val DISCONNECTED: Situation = display("disconnected")
    val RECEPTION_CLOSED: Situation = success("reception.closed")
    val RECEPTION_OPENED: Situation = success("reception.opened")
    val UNAVAILABLE: Situation = refusal("unavailable")

    /** The quota refusal uses the singular wording when the quota is a single use. */
    fun quotaReached(uses: Long, wait: TranslatableText): Message =
        (if (uses == 1L) QUOTA_REACHED_ONE else QUOTA_REACHED_MANY)
            .with(uses, wait)

    /**
     * The line shown to the recipient, with the requester's name and the request's lifetime, followed by the
     * clickable accept and deny choices.
     */
    fun received(kind: RequestKind, requesterName: String, lifetimeSeconds: Long): Message {
        // Any kind other than TPA takes the tpahere wording.
        val situation = if (kind == RequestKind.TPA) RECEIVED_TPA else RECEIVED_TPAHERE
        // The requester's name comes first and the DurationWording text of the lifetime second;
        // the accept and deny choices follow in that order, both aimed at the same requester name.
        return situation.with(requesterName, DurationWording.text(lifetimeSeconds)).withChoices(
            Choice(ACCEPT_WORD.with(), acceptCommand(requesterName)),
            Choice(DENY_WORD.with(), denyCommand(requesterName)),
        )
    }

    /** The accept and deny commands, targeted by the requester's name. */
    fun acceptCommand(requesterName: String): String = "/tpaaccept $requesterName"

    /**
     * The name is appended after a single space, unquoted, so these strings are exactly what a
     * click on a choice runs.
     */
    fun denyCommand(requesterName: String): String = "/tpadeny $requesterName"
}
