package fr.norrafen.manymanycommands.rules.wild

import fr.norrafen.manymanycommands.rules.common.Position
import java.time.Instant
import java.util.HashMap

/**
 * The timed-random facts held per dimension. One live window is kept per
 * dimension; an expired one is simply replaced.
 */
class TimedWindows {
    /**
     * The window open in [dimension] at [now]. An expired one is indistinguishable
     * from none.
     */
    fun current(dimension: String, now: Instant): TimedWindow? =
        windows[dimension]?.takeIf { it.isOpen(now) }

    /**
     * Opens a window lasting [durationSeconds], replacing whatever was there.
     */
    fun open(dimension: String, position: Position, now: Instant, durationSeconds: Long): TimedWindow =
        TimedWindow(position, now, now.plusSeconds(durationSeconds)).also { windows[dimension] = it }

    /**
     * Keyed by dimension. An expired window stays stored until open replaces it; current filters
     * it out.
     */
    private val windows = HashMap<String, TimedWindow>()
}
