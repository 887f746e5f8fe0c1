package fr.norrafen.manymanycommands.rules.players

import fr.norrafen.manymanycommands.rules.common.PlayerIds
import fr.norrafen.manymanycommands.rules.data.DataRules
import fr.norrafen.manymanycommands.rules.data.WrittenData
import fr.norrafen.manymanycommands.rules.file.FileFinding
import java.time.Instant
import java.time.format.DateTimeParseException

/**
 * The player registry file. Maps player UUIDs to a display name and when they were last seen.
 */
object PlayerRegistryRules {

    val fileName: String = DataRules.serverFileName("players")

    /** Validates the whole registry: every id, every name, every last-seen instant. */
    fun findings(written: WrittenData<WrittenPlayerRecord>): List<FileFinding> =
        DataRules.findings(written) { path, entry -> entry.findings(path) }

    /** Valid registry → its data. Throws on an invalid ([findings] first). */
    fun registry(written: WrittenData<WrittenPlayerRecord>): PlayerRegistry =
        PlayerRegistry(
            written.players.entries.associate { (id, entry) ->
                val uuid = PlayerIds.parse(id) ?: error("Unvalidated player id '$id'")
                // If two ids parse to the same UUID, associate keeps the later entry.
                uuid to entry.value()
            },
        )

    /**
     * Ids are written in UUID.toString form, which registry must be able to parse back through
     * PlayerIds.
     */
    fun written(registry: PlayerRegistry): WrittenData<WrittenPlayerRecord> =
        WrittenData(
            DataRules.SCHEMA_VERSION,
            registry.players.entries.associate { (id, record) ->
                id.toString() to WrittenPlayerRecord.of(record)
            },
        )

    /** Null for a malformed instant, already reported by [WrittenPlayerRecord.findings]. */
    fun instantOf(written: String): Instant? =
        try {
            Instant.parse(written)
        } catch (e: DateTimeParseException) {
            // Returned as null rather than thrown, so findings can report this alongside every
            // other problem in the file.
            null
        }
}
