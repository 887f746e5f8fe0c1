package fr.norrafen.manymanycommands.rules.players

import fr.norrafen.manymanycommands.rules.common.CommonMessages
import fr.norrafen.manymanycommands.rules.common.NameRules
import fr.norrafen.manymanycommands.rules.data.DataRules
import fr.norrafen.manymanycommands.rules.file.FileFinding
import fr.norrafen.manymanycommands.rules.file.FindingPath
import fr.norrafen.manymanycommands.rules.ruleset.missingKey
import fr.norrafen.manymanycommands.rules.ruleset.notAllowed
import java.time.Instant

/** One player as written in the player registry file. Nulls mark absent required keys, caught by validation. */
data class WrittenPlayerRecord(
    val name: String?,
    // Timestamp, kept raw so validation can report exactly what the file holds.
    val lastSeen: String?,
) {

    /**
     * Name and last-seen are checked independently, so one record yields at most two findings.
     */
    fun findings(path: String): List<FileFinding> = buildList {
        // Only the first matching branch applies, so a missing name is not also reported as not
        // allowed.
        when {
            name == null -> add(missingKey(path, DataRules.NAME_KEY))
            !NameRules.isName(name) ->
                add(notAllowed(FindingPath.property(path, DataRules.NAME_KEY), name, CommonMessages.ALLOWED_NAME.with()))
        }

        when {
            lastSeen == null -> add(missingKey(path, LAST_SEEN_KEY))
            // value() parses through the same instantOf, so validation and reading accept the same
            // strings.
            PlayerRegistryRules.instantOf(lastSeen) == null ->
                add(notAllowed(FindingPath.property(path, LAST_SEEN_KEY), lastSeen, CommonMessages.ALLOWED_UTC_INSTANT.with()))
        }
    }

    /** Valid record → its data. Throws on an invalid record ([findings] first). */
    fun value(): PlayerRecord =
        PlayerRecord(
            name = name ?: error("Unvalidated player record without 'name'"),
            lastSeen = PlayerRegistryRules.instantOf(lastSeen ?: error("Unvalidated player record without '$LAST_SEEN_KEY'"))
                ?: error("Unvalidated instant '$lastSeen'"),
        )

    /**
     * of writes Instant.toString, which instantOf parses back, so a written lastSeen always passes
     * validation.
     */
    companion object {
        const val LAST_SEEN_KEY = "last-seen"

        /** The written view of [record]. */
        fun of(record: PlayerRecord): WrittenPlayerRecord =
            WrittenPlayerRecord(name = record.name, lastSeen = record.lastSeen.toString())
    }
}
