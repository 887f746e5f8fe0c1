/*
 * Holds the keys and paths of the data files and converts between their written form, keyed by
 * player id strings with a schema version, and FamilyData keyed by UUID. Findings must come first:
 * players throws on any id that playersFindings would flag. Writing always stamps the current
 * schema version and leaves out empty entries.
 */
package fr.norrafen.manymanycommands.rules.data

import fr.norrafen.manymanycommands.rules.common.CommonMessages
import fr.norrafen.manymanycommands.rules.common.PlayerIds
import fr.norrafen.manymanycommands.rules.file.FileFinding
import fr.norrafen.manymanycommands.rules.file.FindingPath
import fr.norrafen.manymanycommands.rules.ruleset.notAllowed

object DataRules {
    const val SCHEMA_VERSION = 1

    const val SCHEMA_VERSION_KEY = "schema-version"
    const val PLAYERS_KEY = "players"

    const val NAME_KEY = "name"

    const val QUOTA_KEY = "quota"

    const val SERVER_DATA_DIRECTORY = "data"

    /**
     * For example, family "homes" gives "world/homes.json".
     */
    fun fileName(family: String): String = "world/$family.json"

    fun serverFileName(name: String): String = "$SERVER_DATA_DIRECTORY/$name.json"

    fun <ENTRY> findings(written: WrittenData<ENTRY>, entryFindings: (String, ENTRY) -> List<FileFinding>): List<FileFinding> =
        schemaFindings(written.schemaVersion) + playersFindings(written.players, entryFindings)

    fun schemaFindings(schemaVersion: Int): List<FileFinding> =
        if (schemaVersion > SCHEMA_VERSION) {
            listOf(
                FileFinding(
                    path = SCHEMA_VERSION_KEY,
                    line = null,
                    text = CommonMessages.FINDING_SCHEMA_TOO_RECENT.with(schemaVersion, SCHEMA_VERSION),
                ),
            )
        } else {
            emptyList()
        }

    fun <ENTRY> playersFindings(
        players: Map<String, ENTRY>,
        entryFindings: (String, ENTRY) -> List<FileFinding>,
    ): List<FileFinding> = players.flatMap { (id, entry) ->
        val path = FindingPath.entry(PLAYERS_KEY, id)
        // A bad id is reported, but its entry is still checked, so one player can yield several
        // findings.
        val idFindings = if (PlayerIds.parse(id) == null) {
            listOf(notAllowed(path, id, CommonMessages.ALLOWED_PLAYER_ID.with()))
        } else {
            emptyList()
        }

        idFindings + entryFindings(path, entry)
    }

    fun <ENTRY, HOLDINGS : Holdings> players(
        written: WrittenData<ENTRY>,
        entryValue: (ENTRY) -> PlayerEntry<HOLDINGS>,
    ): FamilyData<HOLDINGS> = players(written.players, entryValue)

    /**
     * Throws IllegalStateException on any id that PlayerIds.parse rejects. If two ids parse to the
     * same UUID, the one iterated later overwrites the earlier.
     */
    fun <ENTRY, HOLDINGS : Holdings> players(
        players: Map<String, ENTRY>,
        entryValue: (ENTRY) -> PlayerEntry<HOLDINGS>,
    ): FamilyData<HOLDINGS> = FamilyData(players.entries.associateTo(mutableMapOf()) { (id, entry) ->
        val uuid = PlayerIds.parse(id)
            ?: error("Unvalidated player id '$id'")

        uuid to entryValue(entry)
    })

    fun <ENTRY, HOLDINGS : Holdings> written(
        data: FamilyData<HOLDINGS>,
        writtenEntry: (PlayerEntry<HOLDINGS>) -> ENTRY,
    ): WrittenData<ENTRY> = WrittenData(
        schemaVersion = SCHEMA_VERSION,
        players = writtenPlayers(data, writtenEntry),
    )

    /**
     * Entries with no holdings and no quota are dropped, so such players leave no trace in the
     * written file.
     */
    fun <ENTRY, HOLDINGS : Holdings> writtenPlayers(
        data: FamilyData<HOLDINGS>,
        writtenEntry: (PlayerEntry<HOLDINGS>) -> ENTRY,
    ): Map<String, ENTRY> = data.players
        .filterValues { entry -> !entry.isEmpty }
        .mapKeys { (id, _) -> id.toString() }
        .mapValues { (_, entry) -> writtenEntry(entry) }
}
