package fr.norrafen.manymanycommands.rules.players

import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.UUID

/**
 * The record of players seen on this server, keyed by UUID. Keeps offline players addressable
 * by name.
 */
data class PlayerRegistry(val players: Map<UUID, PlayerRecord> = emptyMap()) {

    operator fun get(player: UUID): PlayerRecord? = players[player]

    /**
     * Whole seconds, so the written instant has no fractional part.
     */
    fun joined(player: UUID, name: String, now: Instant): PlayerRegistry {
        // Second precision.
        val instant = now.truncatedTo(ChronoUnit.SECONDS)
        // Overwrites any earlier record for this UUID, name included.
        return PlayerRegistry(players + (player to PlayerRecord(name, instant)))
    }

    /**
     * Several UUIDs can carry one name; the one with the latest lastSeen wins.
     */
    fun named(name: String): PlayerRef? = players.entries
        .filter { it.value.name.equals(name, ignoreCase = true) }
        .maxByOrNull { it.value.lastSeen }
        ?.let { PlayerRef(it.key, it.value.name) }
}
