package fr.norrafen.manymanycommands.files.wild

import fr.norrafen.manymanycommands.files.data.QuotaOnlyDataFiles
import fr.norrafen.manymanycommands.rules.data.FamilyData
import fr.norrafen.manymanycommands.rules.data.NoHoldings
import fr.norrafen.manymanycommands.rules.file.DataFile
import fr.norrafen.manymanycommands.rules.file.FileReading
import fr.norrafen.manymanycommands.rules.wild.WildDataRules
import java.nio.file.Path

/**
 * The wild quota data file: a family that records no holdings, so its data
 * document is quota credits alone — the holder and the checks are
 * [QuotaOnlyDataFiles]'s, bound to [WildDataRules].
 */
object WildDataFile {

    /**
     * The holder in this world directory. Both it and read pass WildDataRules, so held data and a
     * direct read are checked by the same rules. Holdings are always NoHoldings.
     */
    fun at(worldDirectory: Path): DataFile<FamilyData<NoHoldings>> = QuotaOnlyDataFiles.at(worldDirectory, WildDataRules)

    /** The effective data a wild data file yields. */
    fun read(path: Path): FileReading<FamilyData<NoHoldings>> = QuotaOnlyDataFiles.read(path, WildDataRules)
}
