package fr.norrafen.manymanycommands.rules.wild

import fr.norrafen.manymanycommands.rules.teleport.ArrivalSurvey

/**
 * Everything known about the spot a random landing would lead to, once its
 * surface has been read: whether it is below the logical height, whether the
 * ground holds, whether the landing touches water, and the arrival survey of
 * the spot.
 */
data class SurfaceSurvey(
    val isBelowLogicalHeight: Boolean,
    val isGroundSolid: Boolean,
    val isInWater: Boolean,
    val arrival: ArrivalSurvey,
)
