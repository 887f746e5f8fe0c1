package fr.norrafen.manymanycommands.rules.teleport

import java.util.HashMap
import java.util.UUID

/** The usages that live for as long as the server instance. */
class QuotaUsages : QuotaLedger {

	/**
	 * Keyed by player and family; nothing here removes an entry.
	 */
	private val usages: HashMap<Pair<UUID, String>, QuotaUsage> = HashMap()

	override fun usage(player: UUID, family: String): QuotaUsage? = usages[player to family]

	override fun record(player: UUID, playerName: String, family: String, usage: QuotaUsage) {
		// Replaces any earlier standing for the same player and family.
		usages[player to family] = usage
	}
}
