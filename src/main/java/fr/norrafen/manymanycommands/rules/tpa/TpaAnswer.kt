package fr.norrafen.manymanycommands.rules.tpa

import fr.norrafen.manymanycommands.rules.message.Message

/** The request a recipient answers, or why there is none. */
sealed interface TpaAnswer {
    /**
     * Carries the message telling the recipient why no request stands.
     */
    data class Refused(val message: Message) : TpaAnswer

    /**
     * The request the recipient answers.
     */
    data class Request(val request: TpaRequest) : TpaAnswer
}
