package fr.norrafen.manymanycommands.files.back

import fr.norrafen.manymanycommands.files.data.QuotaOnlyDataFiles
import fr.norrafen.manymanycommands.rules.back.BackDataRules
import fr.norrafen.manymanycommands.rules.data.FamilyData
import fr.norrafen.manymanycommands.rules.data.NoHoldings
import fr.norrafen.manymanycommands.rules.file.DataFile
import fr.norrafen.manymanycommands.rules.file.FileReading
import java.nio.file.Path

/**
 * The back family's data file. Quota-only: it holds no holdings, only quota data.
 */
object BackDataFile {
    /** The back data file under the given world directory. */
    fun at(worldDirectory: Path): DataFile<FamilyData<NoHoldings>> =
        QuotaOnlyDataFiles.at(worldDirectory, BackDataRules)

    /** Reads a back data file, validated as it loads. */
    fun read(path: Path): FileReading<FamilyData<NoHoldings>> = QuotaOnlyDataFiles.read(path, BackDataRules)
}
