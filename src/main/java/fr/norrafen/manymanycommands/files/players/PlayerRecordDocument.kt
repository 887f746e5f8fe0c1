package fr.norrafen.manymanycommands.files.players

import fr.norrafen.manymanycommands.rules.players.WrittenPlayerRecord
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One player record as written in the file: an optional `name` and an optional `last-seen` value.
 */
@Serializable
data class PlayerRecordDocument(
    @SerialName("name") val name: String? = null,
    @SerialName("last-seen") val lastSeen: String? = null,
) {
    /**
     * Keys missing from the file read as null, and both fields pass through unchanged, so
     * toWritten and of round-trip a record exactly.
     */
    fun toWritten(): WrittenPlayerRecord = WrittenPlayerRecord(name, lastSeen)

    companion object {
        fun of(written: WrittenPlayerRecord): PlayerRecordDocument =
            PlayerRecordDocument(name = written.name, lastSeen = written.lastSeen)
    }
}
