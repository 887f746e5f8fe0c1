package fr.norrafen.manymanycommands.rules.wild

import fr.norrafen.manymanycommands.rules.teleport.ArrivalRules

/**
 * The rules applied when choosing a safe landing.
 */
object SafePointRules {
    /** How many spots are tried before giving up. */
    const val TRIES: Int = 10

    /**
     * Whether a planned landing is acceptable: below the logical height, on solid
     * ground, out of water, and with no arrival danger.
     */
    fun isSafe(survey: SurfaceSurvey): Boolean = survey.isBelowLogicalHeight &&
            survey.isGroundSolid &&
            !survey.isInWater &&
            ArrivalRules.danger(false) { survey.arrival } == null
}
