package fr.norrafen.manymanycommands.rules.wild

import fr.norrafen.manymanycommands.rules.common.Position
import java.time.Duration
import java.time.Instant

/**
 * One timed window: a [position] shared until [closesAt], opened at [opensAt].
 */
data class TimedWindow(val position: Position, val opensAt: Instant, val closesAt: Instant) {
    /**
     * The window is closed from the very instant of closesAt on; opensAt is never checked.
     */
    fun isOpen(now: Instant): Boolean = now < closesAt

    /**
     * Partial seconds are truncated.
     */
    val durationSeconds: Long get() = Duration.between(opensAt, closesAt).seconds

    /**
     * The whole seconds left, rounded up, never negative.
     */
    fun remainingSeconds(now: Instant): Long =
        (Duration.between(now, closesAt).toMillis().coerceAtLeast(0) + 999) / 1000
}
