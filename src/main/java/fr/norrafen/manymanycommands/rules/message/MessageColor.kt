package fr.norrafen.manymanycommands.rules.message

/**
 * The color a text takes when it reaches screen.
 *
 * This is not a decoration but a piece of the contract:
 * success is [GREEN], failure is [RED],
 * and anything else - a countdown or a display - is [GOLD].
 * That way the color tells the player what happened
 * before they have read a single word of it.
 *
 * Shared across the mod rather than set per message,
 * so the four situations cannot drift into inventing
 * their own palette.
 */
enum class MessageColor {
    /** "That is not allowed. Here is why." */
    RED,

    /** "It worked." */
    GREEN,

    /** Used for an action not yet completed, and for plain information. */
    GOLD;
}
