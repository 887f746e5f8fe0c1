package fr.norrafen.manymanycommands.rules.teleport

import fr.norrafen.manymanycommands.rules.ruleset.Quota

/** Everything one configured quota does to the counters the ledger keeps. */
object QuotaRules {

	/** The seconds to wait before the next teleport — 0, or what is left of the player's window. */
	fun waitSeconds(quota: Quota?, usage: QuotaUsage?, now: Long): Long {
		if (quota == null) return 0
		val window = openWindow(quota, usage, now) ?: return 0
		if (window.uses < quota.uses) return 0
		// Reached only while the window is open, so this is always above 0; window started at 100,
		// period 60, now 130 gives 30.
		return window.windowStart + quota.periodSeconds - now
	}

	/** The standing to save once the player uses the quota. */
	fun afterUse(quota: Quota, usage: QuotaUsage?, now: Long): QuotaUsage {
		val window = openWindow(quota, usage, now)
		// Copy keeps windowStart, so extra uses never push the window's end later.
		return if (window == null) QuotaUsage(quota.clock, now, 1) else window.copy(uses = window.uses + 1)
	}

	/** The open window this quota still counts against, `null` if none covers [now]. */
	private fun openWindow(quota: Quota, usage: QuotaUsage?, now: Long): QuotaUsage? {
		if (usage == null) return null
		// A changed clock means the saved counter no longer applies, and counting starts afresh.
		if (usage.clock != quota.clock) return null
		if (now >= usage.windowStart + quota.periodSeconds) return null
		return usage
	}
}
