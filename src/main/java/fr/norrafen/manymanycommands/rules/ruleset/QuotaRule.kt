package fr.norrafen.manymanycommands.rules.ruleset

import fr.norrafen.manymanycommands.rules.common.CommonMessages
import fr.norrafen.manymanycommands.rules.file.FileFinding
import fr.norrafen.manymanycommands.rules.file.FindingPath

/**
 * `quota`: a quota on running a command — `null` means no quota. A quota is a map with
 * `uses`, `period` and an optional `clock` ([real][QuotaClock.REAL] default, or `playtime`).
 * A missing or too small number, or an unknown `clock` value, is a finding with its own path.
 */
class QuotaRule(key: String, shipped: Quota?) :
    Rule<WrittenQuota?, Quota?>(key, shipped) {
    override fun findings(path: String, written: WrittenQuota?): List<FileFinding> {
        // A null quota means no quota, so there is nothing to check.
        if (written == null) return emptyList()
        return buildList {
            // Both numbers are checked independently, so a map lacking both gets two findings.
            addAll(wholeNumber(path, WrittenQuota.USES_KEY, written.uses, MIN_USES))
            addAll(wholeNumber(path, WrittenQuota.PERIOD_KEY, written.period, MIN_PERIOD))
            val rawClock = written.clock
            // An absent clock is allowed and becomes REAL in value.
            if (rawClock != null && QuotaClock.of(rawClock) == null) {
                // The allowed text lists every clock, e.g. "real, playtime".
                add(notAllowed(FindingPath.property(path, WrittenQuota.CLOCK_KEY), rawClock, QuotaClock.entries.joinToString(", ") { it.value }))
            }
        }
    }

    /**
     * This expects findings to have passed. A missing number or unknown clock throws
     * IllegalStateException.
     */
    override fun value(written: WrittenQuota?, inherited: Quota?): Quota? {
        // A written null clears the inherited quota rather than keeping it.
        if (written == null) return null
        return Quota(
            uses = checkNotNull(written.uses) { "Unvalidated quota without 'uses'" },
            periodSeconds = checkNotNull(written.period) { "Unvalidated quota without 'period'" },
            clock = written.clock?.let { QuotaClock.of(it) ?: error("Unvalidated quota clock '$it'") }
                ?: QuotaClock.REAL,
        )
    }

    /**
     * The clock is always written out, so the default comes back as "real".
     */
    override fun written(value: Quota?): WrittenQuota? =
        value?.let { WrittenQuota(it.uses, it.periodSeconds, it.clock.value) }

    /** A finding when [key] is absent from the quota map or not a whole number of at least [min]. */
    private fun wholeNumber(path: String, key: String, written: Long?, min: Long): List<FileFinding> = when {
        // A missing key is reported at the quota map's own path, not at a property path.
        written == null -> listOf(missingKey(path, key))
        written < min -> listOf(notAllowed(FindingPath.property(path, key), written, CommonMessages.ALLOWED_AT_LEAST.with(min)))
        else -> emptyList()
    }

    private companion object {
        /** `uses` is how many runs one quota allows, so at least one. */
        const val MIN_USES = 1L

        /** `period` (seconds) is the quota window, so at least one. */
        const val MIN_PERIOD = 1L
    }
}
