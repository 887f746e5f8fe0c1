package fr.norrafen.manymanycommands.rules.teleport

import fr.norrafen.manymanycommands.rules.common.DurationWording
import fr.norrafen.manymanycommands.rules.message.Message
import fr.norrafen.manymanycommands.rules.ruleset.Quota
import fr.norrafen.manymanycommands.rules.ruleset.RuleValues
import fr.norrafen.manymanycommands.rules.ruleset.RulesTable

/** Why a named destination cannot be used from here: the first refusal that applies, if any. */
object DestinationRefusals {
    /**
     * Checks run in order and the first match wins: departure, then dimension, then quota.
     */
    fun first(
        table: RulesTable,
        ruleSet: RuleValues,
        departure: String?,
        destination: String,
        isDimensionKnown: (String) -> Boolean,
        quota: Quota?,
        quotaWaitSeconds: () -> Long,
        texts: DestinationTexts,
    ): Message? = when {
        departure != null && TeleportSteps.isDepartureForbidden(table, ruleSet, departure) ->
            texts.departureForbidden(departure)

        // A missing world has nothing to teleport anyone to.
        !isDimensionKnown(destination) -> texts.dimensionMissing(destination)

        // quotaWaitSeconds is called only when a quota applies. A wait of 0 means the quota is not
        // reached, so no refusal.
        quota != null -> {
            val wait = quotaWaitSeconds()
            if (wait > 0) texts.quotaReached(quota.uses, DurationWording.text(wait)) else null
        }

        else -> null
    }
}
