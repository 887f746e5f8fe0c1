package fr.norrafen.manymanycommands.rules.teleport

import java.time.Duration
import java.time.Instant

/**
 * An armed teleport's delay, remembering the last countdown shown so each second is announced
 * only once.
 */
class ImmobilityDelay(startedAt: Instant, delaySeconds: Long) {
    val endsAt: Instant = startedAt.plusSeconds(delaySeconds)

    private var shownSeconds: Long? = null

    fun step(now: Instant): DelayStep = when {
        // Arrives once now reaches endsAt exactly, so a zero delay arrives on the first step.
        !now.isBefore(endsAt) -> DelayStep.Arrive
        else -> {
            // Rounded up: 2300 ms left shows 3, and 1 ms shows 1, so 0 is never shown.
            val seconds = secondsLeft(now)
            if (seconds != shownSeconds) {
                shownSeconds = seconds
                DelayStep.Show(seconds)
            } else {
                DelayStep.Wait
            }
        }
    }

    /** The seconds left before [endsAt], rounded up. */
    private fun secondsLeft(now: Instant): Long = Math.ceilDiv(Duration.between(now, endsAt).toMillis(), 1000)
}
