/*
 * Declares the wild command's rules table: distance bounds, a timed window, forbidden departure
 * dimensions, a quota, a delay and a cooldown, each with a shipped default and, for integers, a
 * lower bound. crossFindings reads values back by indexing RuleValues with the declared rules and
 * reports settings that pass alone but clash together.
 */
package fr.norrafen.manymanycommands.rules.wild

import fr.norrafen.manymanycommands.rules.common.CommonMessages
import fr.norrafen.manymanycommands.rules.file.FileFinding
import fr.norrafen.manymanycommands.rules.ruleset.DimensionsRule
import fr.norrafen.manymanycommands.rules.ruleset.IntegerRule
import fr.norrafen.manymanycommands.rules.ruleset.Quota
import fr.norrafen.manymanycommands.rules.ruleset.QuotaClock
import fr.norrafen.manymanycommands.rules.ruleset.QuotaRule
import fr.norrafen.manymanycommands.rules.ruleset.RuleValues
import fr.norrafen.manymanycommands.rules.ruleset.RulesTable
import fr.norrafen.manymanycommands.rules.ruleset.SwitchRule
import fr.norrafen.manymanycommands.rules.ruleset.notAllowed

/** Rules of the `/wild` command. */
object WildRules : RulesTable("wild") {
    override val aliases = setting(SwitchRule("aliases", shipped = true))

    val minDistance = setting(IntegerRule("min-distance", shipped = 4000, min = 0))
    val maxDistance = setting(IntegerRule("max-distance", shipped = 10000, min = 1))

    val timedWindow = setting(IntegerRule("timed-window", shipped = 10, min = 1))

    override val forbiddenDepartureDimensions = rule(
        DimensionsRule("forbidden-departure-dimensions", shipped = linkedSetOf("minecraft:the_nether", "minecraft:the_end")),
    )
    override val quota = rule(QuotaRule("quota", shipped = Quota(3, 8 * 3600L, QuotaClock.REAL)))

    override val delay = rule(IntegerRule("delay", shipped = 3, min = 0))

    override val cooldown = rule(IntegerRule("cooldown", shipped = 3600, min = 0))

    override fun crossFindings(settings: RuleValues): List<FileFinding> {
        val min = settings[minDistance]
        val max = settings[maxDistance]
        // Equal values are rejected too, so the minimum must stay strictly below the maximum.
        return if (min >= max) {
            // With min 5000 and max 5000, this reports min-distance with an allowed range of 0 to
            // 4999, because minDistance.min is 0.
            listOf(notAllowed(minDistance.key, min, CommonMessages.ALLOWED_RANGE.with(minDistance.min, max - 1)))
        } else {
            emptyList()
        }
    }
}
