/*
 * Maps a quota-only data file between its JSON form and WrittenData of WrittenQuotaEntry,
 * converting each player's entry through QuotaEntryDocument while the schema version and the
 * player ids pass through unchanged.
 */
package fr.norrafen.manymanycommands.files.data

import fr.norrafen.manymanycommands.rules.data.DataRules
import fr.norrafen.manymanycommands.rules.data.WrittenData
import fr.norrafen.manymanycommands.rules.data.WrittenQuotaEntry
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A quota-only data file as written: one [QuotaEntryDocument] per player id. */
@Serializable
internal data class QuotaOnlyDocument(
    @SerialName("schema-version") val schemaVersion: Int = DataRules.SCHEMA_VERSION,
    @SerialName("players") val players: Map<String, QuotaEntryDocument> = emptyMap(),
) {
    /**
     * A missing players key decodes to an empty map, which converts to written data with no
     * players.
     */
    fun toWritten() = WrittenData(schemaVersion, players.mapValues { it.value.toWritten() })

    companion object {
        fun of(written: WrittenData<WrittenQuotaEntry>) =
            QuotaOnlyDocument(written.schemaVersion, written.players.mapValues { QuotaEntryDocument.of(it.value) })
    }
}
