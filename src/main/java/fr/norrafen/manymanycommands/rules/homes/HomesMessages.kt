/*
 * Declares the message keys of the homes commands as one family named "homes", each taken from one
 * of MessageFamily's builders (success, refusal, display, fragment) with a dotted key. Three
 * helper functions choose between a singular and a plural key from a count and then bind the
 * arguments through with.
 */
package fr.norrafen.manymanycommands.rules.homes

import fr.norrafen.manymanycommands.rules.message.MessageFamily
import fr.norrafen.manymanycommands.rules.message.TranslatableText

/**
 * Messages of the homes commands.
 */
object HomesMessages : MessageFamily("homes") {
    val CREATED = success("created")
    val FORBIDDEN_DIMENSION = refusal("forbidden_dimension")
    val LIMIT_REACHED_ONE = refusal("limit_reached.one")
    val LIMIT_REACHED_MANY = refusal("limit_reached.many")
    val ALREADY_EXISTS = refusal("already_exists")
    val ABSENT = refusal("absent")
    val NO_DEFAULT = refusal("no_default")
    val DEPARTURE_FORBIDDEN = refusal("departure_forbidden")
    val DIMENSION_MISSING = refusal("dimension_missing")
    val QUOTA_REACHED_ONE = refusal("quota_reached.one")
    val QUOTA_REACHED_MANY = refusal("quota_reached.many")
    val ARRIVED = success("arrived")
    val DELETED = success("deleted")
    val LIST_HEADER = display("list.header")
    val LIST_HOME = display("list.home")
    val LIST_DEFAULT_HOME = display("list.default_home")
    val LIST_EMPTY = display("list.empty")
    val LIST_POSITION = fragment("list.position")
    val RENAMED = success("renamed")
    val SAME_NAME = refusal("same_name")
    val MOVED = success("moved")
    val DEFAULT_SET = success("default_set")

    // Player variants
    val CREATED_OF_PLAYER = success("player.created")
    /**
     * Each key of the player variants carries the "player." prefix, so it sits apart from the key
     * of the same name for one's own homes.
     */
    val ARRIVED_OF_PLAYER = success("player.arrived")
    val SENT_ONE = success("player.sent.one")
    val SENT_MANY = success("player.sent.many")
    val SENT_TO = display("player.sent_to")
    val DELETED_OF_PLAYER = success("player.deleted")
    val LIST_HEADER_OF_PLAYER = display("player.list.header")
    val RENAMED_OF_PLAYER = success("player.renamed")
    val MOVED_OF_PLAYER = success("player.moved")
    val DEFAULT_SET_OF_PLAYER = success("player.default_set")
    val UNKNOWN_PLAYER = refusal("player.unknown")

    val UNAVAILABLE = refusal("unavailable")

    /**
     * Only a max of exactly 1 selects the singular key; for example 0 or 3 selects
     * LIMIT_REACHED_MANY, and max is passed as the only argument.
     */
    fun limitReached(max: Long) = (if (max == 1L) LIMIT_REACHED_ONE else LIMIT_REACHED_MANY).with(max)

    /**
     * The count and the wait are passed in that order; uses of 1 gives QUOTA_REACHED_ONE and any
     * other value gives the plural key.
     */
    fun quotaReached(uses: Long, wait: TranslatableText) = (if (uses == 1L) QUOTA_REACHED_ONE else QUOTA_REACHED_MANY).with(uses, wait)

    /**
     * Compares an Int rather than a Long; for example count 2 gives SENT_MANY with the arguments
     * (2, name, owner).
     */
    fun sent(count: Int, name: String, owner: String) = (if (count == 1) SENT_ONE else SENT_MANY).with(count, name, owner)
}
