package fr.norrafen.manymanycommands.rules.message

/**
 * The mechanism responsible for a message.
 */
enum class Placement {
    /** Chat, persistent. */
    CHAT,

    /**
     * Action bar, transient and replaced as soon as the next line appears.
     */
    ACTION_BAR,
}
