/*
 * Rule table for /back: the sources switches decide which moves record a return position,
 * alongside the departure-dimension ban, delay, cooldown and quota rules that override the table's
 * own.
 */
package fr.norrafen.manymanycommands.rules.back

import fr.norrafen.manymanycommands.rules.ruleset.DimensionsRule
import fr.norrafen.manymanycommands.rules.ruleset.IntegerRule
import fr.norrafen.manymanycommands.rules.ruleset.QuotaRule
import fr.norrafen.manymanycommands.rules.ruleset.RulesTable
import fr.norrafen.manymanycommands.rules.ruleset.SwitchesRule

object BackRules : RulesTable("back") {
    // Every source records a return position except death, off by default.
    val sources = rule(SwitchesRule("sources", BackSource.entries.associate { it.key to (it != BackSource.DEATH) }))

    /**
     * No dimension is banned as a departure by default.
     */
    override val forbiddenDepartureDimensions = rule(DimensionsRule("forbidden-departure-dimensions", emptySet()))
    override val delay = rule(IntegerRule("delay", 3L, 0L))
    override val cooldown = rule(IntegerRule("cooldown", 10L, 0L))
    /**
     * The quota rule starts out as null.
     */
    override val quota = rule(QuotaRule("quota", null))
}
