/*
 * Declares the rules table registered under "warps": an aliases switch plus departure-dimension,
 * delay, cooldown and quota rules.
 */
package fr.norrafen.manymanycommands.rules.warps

import fr.norrafen.manymanycommands.rules.ruleset.DimensionsRule
import fr.norrafen.manymanycommands.rules.ruleset.IntegerRule
import fr.norrafen.manymanycommands.rules.ruleset.QuotaRule
import fr.norrafen.manymanycommands.rules.ruleset.RulesTable
import fr.norrafen.manymanycommands.rules.ruleset.SwitchRule

object WarpsRules : RulesTable("warps") {
    /**
     * Aliases go through setting, while the four others go through rule.
     */
    override val aliases: SwitchRule = setting(SwitchRule("aliases", shipped = true))
    override val forbiddenDepartureDimensions: DimensionsRule = rule(DimensionsRule("forbidden-departure-dimensions", shipped = setOf()))
    /**
     * Delay and cooldown both have a minimum of 0 and ship as 3 and 10.
     */
    override val delay: IntegerRule = rule(IntegerRule("delay", shipped = 3L, min = 0L))
    override val cooldown: IntegerRule = rule(IntegerRule("cooldown", shipped = 10L, min = 0L))
    override val quota: QuotaRule = rule(QuotaRule("quota", null))
}
