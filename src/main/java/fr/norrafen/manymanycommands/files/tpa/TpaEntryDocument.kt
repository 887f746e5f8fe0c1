/*
 * Converts one TPA entry between its serialized document form and the WrittenTpaEntry model,
 * copying each field across and converting the nested quota through QuotaUsageDocument in both
 * directions. Every field is nullable with a null default, so keys missing from the file decode as
 * null and pass through conversion as null.
 */
package fr.norrafen.manymanycommands.files.tpa

import fr.norrafen.manymanycommands.files.data.QuotaUsageDocument
import fr.norrafen.manymanycommands.rules.tpa.WrittenTpaEntry
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The serialized form of a single TPA entry. */
@Serializable
data class TpaEntryDocument(
    @SerialName("name") val name: String? = null,
    @SerialName("requests-closed") val requestsClosed: Boolean? = null,
    @SerialName("quota") val quota: QuotaUsageDocument? = null,
) {
    /**
     * A missing quota stays null here rather than becoming an empty QuotaUsage.
     */
    fun toWritten(): WrittenTpaEntry = WrittenTpaEntry(
        name = name,
        requestsClosed = requestsClosed,
        quota = quota?.toWritten(),
    )

    companion object {
        // Inverse of toWritten: the quota document is created only when the written entry has a
        // quota.
        fun of(written: WrittenTpaEntry) = TpaEntryDocument(
            name = written.name,
            requestsClosed = written.requestsClosed,
            quota = written.quota?.let(QuotaUsageDocument::of),
        )
    }
}
