package fr.norrafen.manymanycommands.rules.tpa

import fr.norrafen.manymanycommands.rules.data.DataRules
import fr.norrafen.manymanycommands.rules.data.Holdings
import fr.norrafen.manymanycommands.rules.data.PlayerEntry
import fr.norrafen.manymanycommands.rules.data.WrittenQuotaUsage
import fr.norrafen.manymanycommands.rules.file.FileFinding
import fr.norrafen.manymanycommands.rules.file.FindingPath

/**
 * One player's TPA entry as it sits in the data file: the cached [name], whether they have
 * [requestsClosed], and their [quota] usage. Any field may be absent.
 */
data class WrittenTpaEntry(
    val name: String?,
    val requestsClosed: Boolean?,
    val quota: WrittenQuotaUsage?,
) {
    /** Collects the quota usage's findings, naming each under [path]`.quota`. */
    fun findings(path: String): List<FileFinding> =
        quota?.findings(FindingPath.property(path, DataRules.QUOTA_KEY)) ?: emptyList()

    /** The in-memory value; an absent [requestsClosed] counts as open. */
    fun value(): PlayerEntry<TpaHoldings> = PlayerEntry(
        name = name,
        holdings = TpaHoldings(requestsClosed = requestsClosed == true),
        quota = quota?.value(),
    )

    /**
     * Writing and reading round-trip: of() writes null instead of false, so players with open
     * requests carry no requests-closed key. value() reads an absent key back as false. A missing
     * quota stays null both ways.
     */
    companion object {
        /** The file key for [requestsClosed]. */
        const val REQUESTS_CLOSED_KEY = "requests-closed"

        /** The written form of [entry]; [requestsClosed] is only set when requests are closed. */
        fun of(entry: PlayerEntry<TpaHoldings>): WrittenTpaEntry = WrittenTpaEntry(
            name = entry.name,
            requestsClosed = entry.holdings.requestsClosed.takeIf { it },
            quota = entry.quota?.let(WrittenQuotaUsage::of),
        )
    }
}
