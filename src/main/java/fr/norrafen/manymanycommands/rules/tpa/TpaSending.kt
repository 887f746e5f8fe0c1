package fr.norrafen.manymanycommands.rules.tpa

import fr.norrafen.manymanycommands.rules.message.Message

/**
 * The outcome of sending a TPA request: it was [Sent] (with the request it replaced as
 * [Sent.cancelled] when the sender had one pending), or [Refused].
 */
sealed interface TpaSending {
    /**
     * [cancelled] is null when the requester had nothing pending.
     */
    data class Sent(val request: TpaRequest, val cancelled: TpaRequest?) : TpaSending
    data class Refused(val message: Message) : TpaSending
}
