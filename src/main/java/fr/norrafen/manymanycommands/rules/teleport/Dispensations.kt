/*
 * Turns the bypass nodes a player holds into three flags, each of which blanks out one rule value:
 * a zero delay, a zero cooldown, or no quota.
 */
package fr.norrafen.manymanycommands.rules.teleport

import fr.norrafen.manymanycommands.rules.permission.PermissionNode
import fr.norrafen.manymanycommands.rules.ruleset.Quota

/** The parts of the rules a player is dispensed from by the permission nodes they hold. */
data class Dispensations(
    val fromDelay: Boolean = false,
    val fromCooldown: Boolean = false,
    val fromQuota: Boolean = false,
) {
    /**
     * Zero makes ImmobilityDelay end at its start, so its first step is Arrive.
     */
    fun delaySeconds(ruleDelay: Long): Long = if (fromDelay) 0 else ruleDelay

    fun cooldownSeconds(ruleCooldown: Long): Long = if (fromCooldown) 0 else ruleCooldown

    /**
     * Returning null makes DestinationRefusals skip the quota wait entirely.
     */
    fun quota(ruleQuota: Quota?): Quota? = if (fromQuota) null else ruleQuota

    companion object {
        val NONE = Dispensations()

        /**
         * Asks hasNode once for each of the three BypassNodes.
         */
        fun of(hasNode: (PermissionNode) -> Boolean) = Dispensations(
            fromDelay = hasNode(BypassNodes.DELAY),
            fromCooldown = hasNode(BypassNodes.COOLDOWN),
            fromQuota = hasNode(BypassNodes.QUOTA),
        )
    }
}
