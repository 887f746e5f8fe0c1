/*
 * Maps the player registry between JSON and WrittenData of WrittenPlayerRecord, each record going
 * through PlayerRecordDocument; the schema version defaults to DataRules.SCHEMA_VERSION and a
 * missing players key to an empty map, so an empty JSON object decodes to an empty registry.
 */
package fr.norrafen.manymanycommands.files.players

import fr.norrafen.manymanycommands.rules.data.DataRules
import fr.norrafen.manymanycommands.rules.data.WrittenData
import fr.norrafen.manymanycommands.rules.players.WrittenPlayerRecord
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The player registry as written: one [PlayerRecordDocument] per player id. */
@Serializable
data class PlayersDocument(
    @SerialName("schema-version") val schemaVersion: Int = DataRules.SCHEMA_VERSION,
    @SerialName("players") val players: Map<String, PlayerRecordDocument> = emptyMap(),
) {
    fun toWritten() = WrittenData(schemaVersion, players.mapValues { it.value.toWritten() })

    companion object {
        fun of(written: WrittenData<WrittenPlayerRecord>) =
            PlayersDocument(written.schemaVersion, written.players.mapValues { PlayerRecordDocument.of(it.value) })
    }
}
