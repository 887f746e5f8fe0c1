package fr.norrafen.manymanycommands.rules.back

import fr.norrafen.manymanycommands.rules.common.Position
import fr.norrafen.manymanycommands.rules.ruleset.Quota
import fr.norrafen.manymanycommands.rules.ruleset.RuleValues
import fr.norrafen.manymanycommands.rules.teleport.DestinationRefusals
import fr.norrafen.manymanycommands.rules.teleport.DestinationTexts

/** The back-return checks of one player, against a rule set. */
object ReturnRules {

    /** Whether a teleport of this [source] is remembered. */
    fun records(ruleSet: RuleValues, source: BackSource): Boolean =
        ruleSet[BackRules.sources][source.key] == true

    /**
     * The target of a return to [position], or the first refusal that applies: no recorded
     * position, or a refusal from the shared destination checks on the position's dimension.
     */
    fun teleport(
        position: Position?,
        departure: String,
        ruleSet: RuleValues,
        isDimensionKnown: (String) -> Boolean,
        quota: Quota?,
        quotaWaitSeconds: () -> Long
    ): BackTeleport {
        // A missing position is refused before any other check, so the shared checks never see a
        // null dimension.
        if (position == null) return BackTeleport.Refused(BackMessages.NO_POSITION.with())
        val texts = DestinationTexts(
            { BackMessages.DEPARTURE_FORBIDDEN.with(it) },
            { BackMessages.DIMENSION_MISSING.with(it) },
            BackMessages::quotaReached
        )
        // Only the first applicable refusal is reported; null means every shared check passed on
        // the recorded position's dimension.
        DestinationRefusals.first(
            BackRules, ruleSet, departure,
            position.dimension,
            isDimensionKnown, quota,
            quotaWaitSeconds, texts
        )?.let { return BackTeleport.Refused(it) }
        // The recorded position itself is the target, unchanged.
        return BackTeleport.Target(position)
    }
}
