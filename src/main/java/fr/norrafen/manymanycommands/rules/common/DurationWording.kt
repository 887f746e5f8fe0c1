package fr.norrafen.manymanycommands.rules.common

import fr.norrafen.manymanycommands.rules.message.TranslatableText

/**
 * How a whole-second duration is read back as text.
 */
object DurationWording {
    /**
     * The duration spelled in at most its two leading units — "2 hours 5 minutes", "1 day 2 hours". A duration
     * within one unit is spelled in that one: "2 hours".
     */
    fun text(totalSeconds: Long): TranslatableText {
        val parts = parts(totalSeconds).map { it.text() }
        return if (parts.size == 1) parts.single() else CommonMessages.DURATION_PAIR.with(parts[0], parts[1])
    }

    /**
     * The two leading units a duration is read in, largest first. The second part is dropped when it is worth
     * nothing.
     */
    fun parts(totalSeconds: Long): List<DurationPart> {
        require(totalSeconds >= 0) { "A duration cannot be negative, was $totalSeconds seconds" }
        // Zero fits no unit, so it falls back to SECONDS and reads as 0 seconds.
        val largest = DurationUnit.entries.firstOrNull { totalSeconds >= it.seconds } ?: DurationUnit.SECONDS
        val first = DurationPart(largest, totalSeconds / largest.seconds)
        // SECONDS has no smaller unit, so it stands alone. Example: 7500 s is 2 hours, and the 300
        // s left give 5 minutes. Anything below the second unit is dropped.
        val second = DurationUnit.entries.getOrNull(largest.ordinal + 1)
            ?.let { DurationPart(it, (totalSeconds % largest.seconds) / it.seconds) }
            ?: return listOf(first)
        return if (second.count == 0L) listOf(first) else listOf(first, second)
    }
}
