package fr.norrafen.manymanycommands.rules.data

import fr.norrafen.manymanycommands.rules.common.CommonMessages
import fr.norrafen.manymanycommands.rules.file.FileFinding
import fr.norrafen.manymanycommands.rules.file.FindingPath
import fr.norrafen.manymanycommands.rules.ruleset.QuotaClock
import fr.norrafen.manymanycommands.rules.ruleset.missingKey
import fr.norrafen.manymanycommands.rules.ruleset.notAllowed
import fr.norrafen.manymanycommands.rules.teleport.QuotaUsage

/**
 * The written representation of the persisted usage of one quota.
 *
 * All fields are optional and checked individually.
 */
data class WrittenQuotaUsage(
    val clock: String?,
    val windowStart: Long?,
    val uses: Long?,
) {
    /**
     * Every problem making up this usage, or none when it is valid.
     *
     * @param path the path of the usage whose fields violate the constraints
     */
    fun findings(path: String): List<FileFinding> = buildList {
        // A missing clock gives only the missing-key finding; the name is parsed only when
        // present, so one field never yields two findings.
        if (clock == null) {
            add(missingKey(path, CLOCK_KEY))
        } else if (QuotaClock.of(clock) == null) {
            add(
                notAllowed(
                    FindingPath.property(path, CLOCK_KEY),
                    clock,
                    QuotaClock.entries.joinToString(", ") { it.value },
                ),
            )
        }
        // Numbers are checked even when the clock failed, so one call reports every problem of the
        // usage.
        addAll(wholeNumber(path, WINDOW_START_KEY, windowStart))
        addAll(wholeNumber(path, USES_KEY, uses))
    }

    /**
     * The usage this representation describes.
     *
     * @throws IllegalStateException when [findings] would not be empty
     */
    fun value(): QuotaUsage {
        // Relies on findings being empty: each check below throws instead of reporting, the clock
        // first.
        val rawClock = checkNotNull(clock) { "Unvalidated quota usage without '$CLOCK_KEY'" }
        val validClock = checkNotNull(QuotaClock.of(rawClock)) { "Unvalidated quota clock '$clock'" }
        return QuotaUsage(
            clock = validClock,
            windowStart = checkNotNull(windowStart) { "Unvalidated quota usage without '$WINDOW_START_KEY'" },
            uses = checkNotNull(uses) { "Unvalidated quota usage without '$USES_KEY'" },
        )
    }

    /**
     * The findings inherent to one numeric field.
     */
    private fun wholeNumber(
        path: String,
        key: String,
        value: Long?,
    ): List<FileFinding> = when {
        // Zero is allowed and only negatives are refused, so -1 gives one finding and 0 none.
        value == null -> listOf(missingKey(path, key))
        value < 0L -> listOf(notAllowed(FindingPath.property(path, key), value, CommonMessages.ALLOWED_AT_LEAST.with(0L)))
        else -> emptyList()
    }

    companion object {
        /**
         * These keys name the written properties and appear in finding paths.
         */
        const val CLOCK_KEY = "clock"
        const val WINDOW_START_KEY = "window-start"
        const val USES_KEY = "uses"

        /**
         * The representation of the given [usage].
         */
        fun of(usage: QuotaUsage): WrittenQuotaUsage = WrittenQuotaUsage(
            clock = usage.clock.value,
            windowStart = usage.windowStart,
            uses = usage.uses,
        )
    }
}
