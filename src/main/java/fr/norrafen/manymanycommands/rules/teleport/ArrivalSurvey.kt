package fr.norrafen.manymanycommands.rules.teleport

/**
 * What was found at an arrival spot. [supportDepth] is how many blocks of air stand between the
 * spot and something solid beneath it, `null` when nothing solid was found.
 */
data class ArrivalSurvey(
    val isObstructed: Boolean,
    val isInLavaOrFire: Boolean,
    val supportDepth: Int?,
)
