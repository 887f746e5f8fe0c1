package fr.norrafen.manymanycommands.rules.tpa

import fr.norrafen.manymanycommands.rules.ruleset.DimensionsRule
import fr.norrafen.manymanycommands.rules.ruleset.IntegerRule
import fr.norrafen.manymanycommands.rules.ruleset.QuotaRule
import fr.norrafen.manymanycommands.rules.ruleset.RulesTable

/**
 * The TPA ruleset's settings and uniform rule list.
 *
 * [requestLifetime] and [requestInterval] shape a request before it resolves: how long it stays open,
 * and how long a player must wait between two requests to the **same** contact.
 */
object TpaRules : RulesTable("tpa") {
    /** How long a request waits before lapsing. */
    val requestLifetime = setting(IntegerRule("request-lifetime", 60, min = 1))

    /**
     * The seconds a player must wait before sending another request to the same contact (0 disables
     * it).
     */
    val requestInterval = setting(IntegerRule("request-interval", 60, min = 0))

    /** The dimensions a player may not depart from. */
    override val forbiddenDepartureDimensions = rule(DimensionsRule("forbidden-departure-dimensions", emptySet()))

    /** The seconds before the teleportation completes. */
    override val delay = rule(IntegerRule("delay", 3, min = 0))

    /** The seconds a player must wait between two teleportations. */
    override val cooldown = rule(IntegerRule("cooldown", 10, min = 0))

    /** The teleportation quota. */
    override val quota = rule(QuotaRule("quota", null))
}
