package fr.norrafen.manymanycommands.rules.teleport

import java.util.UUID

/** The counters the configured quotas keep, per player and command family. */
interface QuotaLedger {

	/** Where one player stands against one family's quota, `null` if nothing was recorded. */
	fun usage(player: UUID, family: String): QuotaUsage?

	/** Saves the player's standing for [family] after the latest teleport. */
	fun record(player: UUID, playerName: String, family: String, usage: QuotaUsage)
}
