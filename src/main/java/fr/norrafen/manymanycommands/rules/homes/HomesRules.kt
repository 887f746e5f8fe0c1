package fr.norrafen.manymanycommands.rules.homes

import fr.norrafen.manymanycommands.rules.ruleset.DimensionsRule
import fr.norrafen.manymanycommands.rules.ruleset.IntegerRule
import fr.norrafen.manymanycommands.rules.ruleset.QuotaRule
import fr.norrafen.manymanycommands.rules.ruleset.RulesTable
import fr.norrafen.manymanycommands.rules.ruleset.SwitchRule

/**
 * Homes rules.
 */
object HomesRules : RulesTable("homes") {
    /** Whether the command aliases are enabled. */
    override val aliases: SwitchRule = setting(SwitchRule("aliases", true))

    /** Max homes per player. */
    val maxHomes = rule(IntegerRule("max-homes", 3, min = 0))

    /** Dimensions of the world where setting a home is forbidden. */
    val forbiddenDimensions = rule(DimensionsRule("forbidden-dimensions", emptySet()))

    /** Dimensions of the world the player can't leave by teleporting home. */
    override val forbiddenDepartureDimensions = rule(DimensionsRule("forbidden-departure-dimensions", emptySet()))

    /** Teleport delay. */
    override val delay = rule(IntegerRule("delay", 3, min = 0))

    /** Cooldown between two teleports. */
    override val cooldown = rule(IntegerRule("cooldown", 10, min = 0))

    /** Teleport quota. */
    override val quota = rule(QuotaRule("quota", null))
}
