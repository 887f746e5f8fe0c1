package fr.norrafen.manymanycommands.rules.players

import java.time.Instant

/**
 * What the registry remembers about one player.
 */
data class PlayerRecord(val name: String, val lastSeen: Instant)
