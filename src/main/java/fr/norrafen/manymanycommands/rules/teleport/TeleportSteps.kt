package fr.norrafen.manymanycommands.rules.teleport

import fr.norrafen.manymanycommands.rules.message.Message
import fr.norrafen.manymanycommands.rules.ruleset.RuleValues
import fr.norrafen.manymanycommands.rules.ruleset.RulesTable

/** The checks a teleport goes through; the caller brings each answer in a closure. */
object TeleportSteps {

	/**
	 * The first reason to refuse a teleport: the family's own refusal,
	 * a teleport already on its way, a cooldown still running, then the arrival check.
	 * Later checks only run when no earlier one refused.
	 */
	fun firstRefusal(
		familyRefusal: () -> Message?,
		hasPendingTeleport: () -> Boolean,
		cooldownRemainingSeconds: () -> Long,
		arrivalRefusal: () -> TeleportRefusal?,
	): TeleportRefusal? {
		// Each closure runs only when every earlier check passed, so later answers are never
		// computed once a refusal is found.
		familyRefusal()?.let { return TeleportRefusal.OfFamily(it) }
		if (hasPendingTeleport()) return TeleportRefusal.AlreadyPending
		val remaining = cooldownRemainingSeconds()
		// Zero or a negative remainder means the cooldown is over.
		if (remaining > 0) return TeleportRefusal.OnCooldown(remaining)
		// `null` here means the teleport is allowed.
		return arrivalRefusal()
	}

	/** Whether [dimension] is off limits for the player to teleport away from. */
	fun isDepartureForbidden(table: RulesTable, ruleSet: RuleValues, dimension: String): Boolean =
		ruleSet.get(table.forbiddenDepartureDimensions).contains(dimension)
}
