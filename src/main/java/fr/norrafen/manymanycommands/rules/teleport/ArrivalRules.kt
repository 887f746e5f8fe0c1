package fr.norrafen.manymanycommands.rules.teleport

/**
 * Decides whether an arrival spot is dangerous for a player who is not exempt. [survey] is lazy:
 * it is only taken when the player is not exempt.
 *
 * Obstruction is reported first, then lava or fire, then a missing or too deep support.
 */
object ArrivalRules {
    /** The most blocks of air allowed between the arrival spot and something to land on. */
    const val SUPPORT_DEPTH = 3

    /** `null` when it is safe to land there. */
    fun danger(isExempt: Boolean, survey: () -> ArrivalSurvey): ArrivalDanger? {
        // Exempt players never have the survey taken.
        return if (isExempt) null else danger(survey())
    }

    private fun danger(survey: ArrivalSurvey): ArrivalDanger? = when {
        survey.isObstructed -> ArrivalDanger.OBSTRUCTED
        survey.isInLavaOrFire -> ArrivalDanger.LAVA_OR_FIRE
        // A support depth of 0 to 3 is safe. Depth 4, or null when nothing solid was found, falls
        // through to VOID.
        survey.supportDepth != null && survey.supportDepth <= SUPPORT_DEPTH -> null
        else -> ArrivalDanger.VOID
    }
}
