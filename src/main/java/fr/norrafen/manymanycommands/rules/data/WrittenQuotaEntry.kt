/*
 * Maps one player's entry of a quota-only file to and from a PlayerEntry that always carries
 * NoHoldings. Only the quota part is validated, and its findings are reported under the quota
 * property of the entry's path.
 */
package fr.norrafen.manymanycommands.rules.data

import fr.norrafen.manymanycommands.rules.file.FileFinding
import fr.norrafen.manymanycommands.rules.file.FindingPath

/** One per-player entry of a quota-only data file: a nickname and optional quota usage. */
data class WrittenQuotaEntry(
    val name: String?,
    val quota: WrittenQuotaUsage?,
) {
    /**
     * An entry without quota usage yields no findings, and a missing name is never reported.
     */
    fun findings(path: String): List<FileFinding> =
        quota?.findings(FindingPath.property(path, DataRules.QUOTA_KEY)) ?: emptyList()

    /**
     * Both name and quota may stay null in the result.
     */
    fun value(): PlayerEntry<NoHoldings> = PlayerEntry(name, NoHoldings, quota?.value())

    companion object {
        fun of(entry: PlayerEntry<NoHoldings>) = WrittenQuotaEntry(
            name = entry.name,
            quota = entry.quota?.let(WrittenQuotaUsage::of),
        )
    }
}
