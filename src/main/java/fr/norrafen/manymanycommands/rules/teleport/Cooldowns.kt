package fr.norrafen.manymanycommands.rules.teleport

import java.time.Duration
import java.time.Instant
import java.util.UUID

/**
 * When each player's cooldown on each family of teleporters started. Families count separately.
 */
class Cooldowns {
    /**
     * Keyed by player and family together, so one family's cooldown never blocks another.
     */
    private val arrivals = HashMap<Pair<UUID, String>, Instant>()

    /** Starts, or restarts, a cooldown. */
    fun start(player: UUID, family: String, now: Instant) {
        arrivals[player to family] = now
    }

    /** The seconds left before the cooldown runs out, rounded up; `0` when none is running. */
    fun remainingSeconds(player: UUID, family: String, cooldownSeconds: Long, now: Instant): Long {
        val arrival = arrivals[player to family] ?: return 0
        val remaining = Duration.between(now, arrival.plusSeconds(cooldownSeconds))
        // Rounded up, so 200 ms left still reports 1 second, never 0 while running.
        return if (remaining.isNegative) 0 else Math.ceilDiv(remaining.toMillis(), 1000)
    }
}
