package fr.norrafen.manymanycommands.rules.common

import fr.norrafen.manymanycommands.rules.message.MessageFamily

/** Fragments and situations shared by every rule. */
object CommonMessages : MessageFamily("common") {

    /** Each unit has a form for a count of one and a form for any other count. */
    val DURATION_DAYS_ONE = fragment("duration.days.one")
    /**
     * DurationPart takes the ONE form only for a count of exactly 1, so 0 and 2 both use MANY.
     */
    val DURATION_DAYS_MANY = fragment("duration.days.many")
    val DURATION_HOURS_ONE = fragment("duration.hours.one")
    val DURATION_HOURS_MANY = fragment("duration.hours.many")
    val DURATION_MINUTES_ONE = fragment("duration.minutes.one")
    val DURATION_MINUTES_MANY = fragment("duration.minutes.many")
    val DURATION_SECONDS_ONE = fragment("duration.seconds.one")
    val DURATION_SECONDS_MANY = fragment("duration.seconds.many")

    /** Two units in sequence. */
    val DURATION_PAIR = fragment("duration.pair")

    /** A name that is not valid. */
    val NAME_INVALID = refusal("name.invalid")

    /** A command run from a source that is not a player in game. */
    val IN_GAME_ONLY = refusal("source.in_game_only")

    /** A position out of bounds. */
    val PLACEMENT_OUT_OF_BOUNDS = refusal("placement.out_of_bounds")

    /** A detail line for the console. */
    val CONSOLE_DETAIL = fragment("console.detail")

    /** A choice line for the console. */
    val CONSOLE_CHOICE = fragment("console.choice")

    // -- Findings: the controlled vocabulary, in one place -----------------------------------------

    val FINDING_UNKNOWN_KEY = fragment("finding.unknown_key")
    /**
     * Findings say what is wrong with a value; the nature and allowed fragments below describe
     * what it is and what it may be.
     */
    val FINDING_WRONG_NATURE = fragment("finding.wrong_nature")
    val FINDING_NOT_ALLOWED = fragment("finding.not_allowed")
    val FINDING_SCHEMA_TOO_RECENT = fragment("finding.schema_too_recent")
    val FINDING_UNREADABLE = fragment("finding.unreadable")
    val FINDING_MISSING_KEY = fragment("finding.missing_key")

    // -- Nature: what a value is in a file ---------------------------------------------------------

    val NATURE_TEXT = fragment("nature.text")
    /**
     * One fragment per kind of value a file can hold, so each finding can name the kind it met.
     */
    val NATURE_INTEGER = fragment("nature.integer")
    val NATURE_NUMBER = fragment("nature.number")
    val NATURE_BOOLEAN = fragment("nature.boolean")
    val NATURE_OBJECT = fragment("nature.object")
    val NATURE_LIST = fragment("nature.list")

    // -- Allowed: what a value is allowed to be ----------------------------------------------------

    val ALLOWED_AT_LEAST = fragment("allowed.at_least")
    /**
     * Each allowed fragment names one rule a value must meet, for use alongside a finding.
     */
    val ALLOWED_RANGE = fragment("allowed.range")
    val ALLOWED_NAME = fragment("allowed.name")
    val ALLOWED_LOWERCASE_NAME = fragment("allowed.lowercase_name")
    val ALLOWED_DIMENSION = fragment("allowed.dimension")
    val ALLOWED_PLAYER_ID = fragment("allowed.player_id")
    val ALLOWED_UTC_INSTANT = fragment("allowed.utc_instant")
    val ALLOWED_NODE = fragment("allowed.node")
    val ALLOWED_COMMAND_NODE = fragment("allowed.command_node")
    val ALLOWED_NODE_ABSENT_FROM_ALLOW = fragment("allowed.node_absent_from_allow")
    val ALLOWED_NONE = fragment("allowed.none")

    // -- Teleports: the shared refusal wording -----------------------------------------------------

    /** A teleport is already pending. */
    val TELEPORT_PENDING = refusal("teleport.pending")

    /** The player's earlier teleport of this module has not waited out its cooldown yet. */
    val TELEPORT_COOLDOWN = refusal("teleport.cooldown")

    /** The arrival place is obstructed. */
    val TELEPORT_ARRIVAL_OBSTRUCTED = refusal("teleport.arrival.obstructed")

    /** The arrival place touches lava or fire. */
    val TELEPORT_ARRIVAL_LAVA_OR_FIRE = refusal("teleport.arrival.lava_or_fire")

    /** The arrival place is over the void. */
    val TELEPORT_ARRIVAL_VOID = refusal("teleport.arrival.void")

    /** The countdown before a teleport. */
    val TELEPORT_COUNTDOWN = countdown("teleport.countdown")

    /** The player moved. */
    val TELEPORT_CANCELLED_MOVED = refusal("teleport.cancelled.moved")

    /** The player took damage from anything. */
    val TELEPORT_CANCELLED_DAMAGED = refusal("teleport.cancelled.damaged")

    /** The player died. */
    val TELEPORT_CANCELLED_DIED = refusal("teleport.cancelled.died")

    /** The player changed dimension by any means. */
    val TELEPORT_CANCELLED_CHANGED_DIMENSION = refusal("teleport.cancelled.changed_dimension")
}
