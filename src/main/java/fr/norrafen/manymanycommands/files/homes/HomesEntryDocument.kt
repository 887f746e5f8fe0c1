/*
 * Holds one homes entry in the serializable shape given by its SerialName keys, and converts it
 * both ways with the rules-layer WrittenHomesEntry.
 */
package fr.norrafen.manymanycommands.files.homes

import fr.norrafen.manymanycommands.files.data.PositionDocument
import fr.norrafen.manymanycommands.files.data.QuotaUsageDocument
import fr.norrafen.manymanycommands.rules.homes.WrittenHomesEntry
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class HomesEntryDocument(
    @SerialName("name") val name: String? = null,
    @SerialName("default-home") val defaultHome: String? = null,
    @SerialName("homes") val homes: Map<String, PositionDocument> = emptyMap(),
    @SerialName("quota") val quota: QuotaUsageDocument? = null,
) {
    /**
     * Builds the rules-layer entry field by field, converting each position under its same
     * home-name key; a missing quota stays null rather than getting a default.
     */
    fun toWritten(): WrittenHomesEntry =
        WrittenHomesEntry(
            name = name,
            defaultHome = defaultHome,
            homes = homes.mapValues { it.value.toWritten() },
            quota = quota?.toWritten(),
        )

    companion object {
        // Inverse of toWritten: wraps each position and, when present, the quota back into their
        // document types, keeping home names as map keys.
        fun of(written: WrittenHomesEntry): HomesEntryDocument =
            HomesEntryDocument(
                name = written.name,
                defaultHome = written.defaultHome,
                homes = written.homes.mapValues { PositionDocument.of(it.value) },
                quota = written.quota?.let { QuotaUsageDocument.of(it) },
            )
    }
}
