/*
 * Maps the warps data file between JSON and WrittenWarpsData: one object holds the warps by name
 * and the players' quota entries side by side, each converted through WarpDocument or
 * QuotaEntryDocument, while the schema version passes through unchanged.
 */
package fr.norrafen.manymanycommands.files.warps

import fr.norrafen.manymanycommands.files.data.QuotaEntryDocument
import fr.norrafen.manymanycommands.rules.data.DataRules
import fr.norrafen.manymanycommands.rules.data.WrittenPosition
import fr.norrafen.manymanycommands.rules.warps.WrittenWarp
import fr.norrafen.manymanycommands.rules.warps.WrittenWarpsData
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The warps data file as written: the warps by name, then the players' quota entries. */
@Serializable
internal data class WarpsDocument(
    @SerialName("schema-version") val schemaVersion: Int = DataRules.SCHEMA_VERSION,
    @SerialName("warps") val warps: Map<String, WarpDocument> = emptyMap(),
    @SerialName("players") val players: Map<String, QuotaEntryDocument> = emptyMap(),
) {
    /**
     * Warp names and player ids stay map keys in both directions; only the values are converted.
     */
    fun toWritten() = WrittenWarpsData(
        schemaVersion,
        warps.mapValues { it.value.toWritten() },
        players.mapValues { it.value.toWritten() },
    )

    companion object {
        fun of(written: WrittenWarpsData) = WarpsDocument(
            written.schemaVersion,
            written.warps.mapValues { WarpDocument.of(it.value) },
            written.players.mapValues { QuotaEntryDocument.of(it.value) },
        )
    }
}

/** One warp as written: its position's fields and its optional access `key`, side by side. */
@Serializable
internal data class WarpDocument(
    @SerialName("dimension") val dimension: String? = null,
    @SerialName("x") val x: Double? = null,
    @SerialName("y") val y: Double? = null,
    @SerialName("z") val z: Double? = null,
    @SerialName("yaw") val yaw: Float? = null,
    @SerialName("pitch") val pitch: Float? = null,
    @SerialName("key") val key: String? = null,
) {
    /**
     * Regroups the six flat position fields into a WrittenPosition, with the key kept beside it; a
     * warp missing any field still converts, with nulls inside.
     */
    fun toWritten() = WrittenWarp(WrittenPosition(dimension, x, y, z, yaw, pitch), key)

    companion object {
        // Inside with, the bare names read the position's fields, so the key must be taken from
        // written explicitly.
        fun of(written: WrittenWarp) = with(written.position) {
            WarpDocument(dimension, x, y, z, yaw, pitch, written.key)
        }
    }
}
