/*
 * Adapts homes entries to the shared DataRules helpers: findings validates each written entry at
 * its path, data turns written entries into PlayerHomes, and written converts back using
 * WrittenHomesEntry.of.
 */
package fr.norrafen.manymanycommands.rules.homes

import fr.norrafen.manymanycommands.rules.data.DataRules
import fr.norrafen.manymanycommands.rules.data.FamilyData
import fr.norrafen.manymanycommands.rules.data.WrittenData
import fr.norrafen.manymanycommands.rules.file.FileFinding

object HomesDataRules {
    /**
     * DataRules derives the file name from the homes family.
     */
    val fileName = DataRules.fileName(HomesRules.family)

    fun findings(written: WrittenData<WrittenHomesEntry>): List<FileFinding> =
        DataRules.findings(written) { path, entry -> entry.findings(path) }

    fun data(written: WrittenData<WrittenHomesEntry>): FamilyData<PlayerHomes> =
        DataRules.players(written, WrittenHomesEntry::value)

    fun written(data: FamilyData<PlayerHomes>): WrittenData<WrittenHomesEntry> =
        DataRules.written(data, WrittenHomesEntry::of)
}
