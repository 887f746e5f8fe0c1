package fr.norrafen.manymanycommands.files.data

import fr.norrafen.manymanycommands.rules.data.DataRules
import fr.norrafen.manymanycommands.rules.data.WrittenData
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A per-player data file as written: one [ENTRY] document per player id. */
@Serializable
data class DataDocument<ENTRY>(
    @SerialName("schema-version") val schemaVersion: Int = DataRules.SCHEMA_VERSION,
    @SerialName("players") val players: Map<String, ENTRY> = emptyMap(),
) {
    /** The written data, each entry turned by [entry]. */
    fun <WRITTEN> toWritten(entry: (ENTRY) -> WRITTEN) = WrittenData(schemaVersion, players.mapValues { entry(it.value) })

    /**
     * Reverses [toWritten]: the schema version is kept as given, not reset to the current one, and
     * the player keys are carried over unchanged.
     */
    companion object {
        /** The document of [written], each entry turned by [entry]. */
        fun <WRITTEN, ENTRY> of(written: WrittenData<WRITTEN>, entry: (WRITTEN) -> ENTRY) =
            DataDocument(written.schemaVersion, written.players.mapValues { entry(it.value) })
    }
}
