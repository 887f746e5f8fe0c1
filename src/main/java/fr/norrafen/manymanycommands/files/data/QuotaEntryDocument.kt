/*
 * Mirrors a WrittenQuotaEntry as a serializable document whose fields all default to null,
 * converting both ways and handing the nested quota to QuotaUsageDocument.
 */
package fr.norrafen.manymanycommands.files.data

import fr.norrafen.manymanycommands.rules.data.WrittenQuotaEntry

import kotlinx.serialization.Serializable

/** One named quota entry, as found in a data file. */
@Serializable
internal data class QuotaEntryDocument(
    val name: String? = null,
    val quota: QuotaUsageDocument? = null,
) {
    /**
     * A missing quota stays null in both directions.
     */
    fun toWritten() = WrittenQuotaEntry(name, quota?.toWritten())

    companion object {
        fun of(written: WrittenQuotaEntry) =
            QuotaEntryDocument(written.name, written.quota?.let(QuotaUsageDocument::of))
    }
}
