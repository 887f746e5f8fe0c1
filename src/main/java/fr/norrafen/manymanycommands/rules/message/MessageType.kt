package fr.norrafen.manymanycommands.rules.message

/**
 * The only four situations a message is ever allowed to be about.
 *
 * A closed set so that writing a message is a choice from these,
 * and never an invention.
 *
 * Each situation knows where it appears and what color it takes.
 */
enum class MessageType(
    /** Where the message reaches the eye, see [Placement]. */
    val placement: Placement,
    /** What color it takes, see [MessageColor]. */
    val color: MessageColor,
) {
    /**
     * An action could not be performed. Says why.
     */
    REFUSAL(Placement.CHAT, MessageColor.RED),

    /**
     * An action was performed.
     */
    SUCCESS(Placement.CHAT, MessageColor.GREEN),

    /**
     * An action has begun and has not yet finished.
     */
    COUNTDOWN(Placement.ACTION_BAR, MessageColor.GOLD),

    /**
     * Information, neither a refusal nor a success.
     */
    DISPLAY(Placement.CHAT, MessageColor.GOLD),
}
