package fr.norrafen.manymanycommands.rules.tpa

import fr.norrafen.manymanycommands.rules.common.DurationWording
import fr.norrafen.manymanycommands.rules.message.Message
import fr.norrafen.manymanycommands.rules.message.TranslatableText
import fr.norrafen.manymanycommands.rules.ruleset.RuleValues
import fr.norrafen.manymanycommands.rules.teleport.ArrivalDanger
import fr.norrafen.manymanycommands.rules.teleport.CancellationCause
import fr.norrafen.manymanycommands.rules.teleport.TeleportRefusal
import fr.norrafen.manymanycommands.rules.teleport.TeleportSteps

/** The journey of an accepted request: its refusal at departure, and the host's account of one that failed. */
object TpaJourney {
    /** The refusal when the traveler stands in a [dimension] the rule set forbids leaving. */
    fun departureRefusal(ruleSet: RuleValues, dimension: String): Message? =
        if (TeleportSteps.isDepartureForbidden(TpaRules, ruleSet, dimension)) TpaMessages.DEPARTURE_FORBIDDEN.with(dimension)
        else null

    /** Why a journey was cancelled on the way. */
    fun cause(cause: CancellationCause): TranslatableText = when (cause) {
        // The when is exhaustive over the enum, so a new cancellation cause does not compile until
        // it has a message.
        CancellationCause.MOVED -> TpaMessages.CAUSE_MOVED
        CancellationCause.DAMAGED -> TpaMessages.CAUSE_DAMAGED
        CancellationCause.DIED -> TpaMessages.CAUSE_DIED
        CancellationCause.CHANGED_DIMENSION -> TpaMessages.CAUSE_CHANGED_DIMENSION
        CancellationCause.DISCONNECTED -> TpaMessages.CAUSE_DISCONNECTED
    }.with()

    /** Why a journey was refused at launch. */
    fun cause(refusal: TeleportRefusal): TranslatableText = when (refusal) {
        is TeleportRefusal.OfFamily -> TpaMessages.CAUSE_DEPARTURE_FORBIDDEN.with()
        // AlreadyPending is an object and is matched by equality. The other refusals carry data
        // and are matched by type.
        TeleportRefusal.AlreadyPending -> TpaMessages.CAUSE_PENDING.with()
        is TeleportRefusal.OnCooldown -> TpaMessages.CAUSE_COOLDOWN.with(DurationWording.text(refusal.remainingSeconds))
        is TeleportRefusal.DangerousArrival -> when (refusal.danger) {
            // This is exhaustive over [ArrivalDanger], so a new danger needs its own cause
            // message.
            ArrivalDanger.OBSTRUCTED -> TpaMessages.CAUSE_OBSTRUCTED
            ArrivalDanger.LAVA_OR_FIRE -> TpaMessages.CAUSE_LAVA_OR_FIRE
            ArrivalDanger.VOID -> TpaMessages.CAUSE_VOID
        }.with()
    }

    /** The host's account of a journey of [travelerName]'s that did not happen, for [cause]. */
    fun notDone(travelerName: String, cause: TranslatableText): Message = TpaMessages.NOT_DONE.with(travelerName, cause)
}
