package fr.norrafen.manymanycommands.rules.wild

import fr.norrafen.manymanycommands.rules.common.DurationWording
import fr.norrafen.manymanycommands.rules.message.Message
import fr.norrafen.manymanycommands.rules.ruleset.Quota
import fr.norrafen.manymanycommands.rules.ruleset.RuleValues
import fr.norrafen.manymanycommands.rules.teleport.TeleportSteps

/**
 * The message to refuse a random teleport through — first from the pre-checks
 * that follow, when one of them fails. Only the first failing check is reported.
 */
object WildRefusals {
    /**
     * @param quotaWaitSeconds the wait the quota asks for, computed only when a quota is set
     */
    fun first(
        ruleSet: RuleValues,
        departure: String,
        quota: Quota?,
        quotaWaitSeconds: () -> Long,
    ): Message? {
        // The departure check runs first, so a forbidden departure never calls quotaWaitSeconds.
        if (TeleportSteps.isDepartureForbidden(WildRules, ruleSet, departure)) {
            return WildMessages.DEPARTURE_FORBIDDEN.with(departure)
        }
        // Without a quota the wait lambda is never invoked.
        if (quota != null) {
            val wait = quotaWaitSeconds()
            // A zero or negative wait does not refuse.
            if (wait > 0) return WildMessages.quotaReached(quota.uses, DurationWording.text(wait))
        }
        // Null means no pre-check failed.
        return null
    }
}
