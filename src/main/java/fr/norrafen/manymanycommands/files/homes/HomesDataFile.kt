/*
 * Binds a world's homes file, named after the homes family, to HomesDataRules: reading decodes
 * per-player HomesEntryDocument entries, checks their written form, and turns an Applied reading
 * into PlayerHomes data, while a Refused one is passed on unchanged; writing converts the data
 * back the same way.
 */
package fr.norrafen.manymanycommands.files.homes

import fr.norrafen.manymanycommands.files.DataStore
import fr.norrafen.manymanycommands.files.data.DataDocument
import fr.norrafen.manymanycommands.rules.data.FamilyData
import fr.norrafen.manymanycommands.rules.file.DataFile
import fr.norrafen.manymanycommands.rules.file.FileReading
import fr.norrafen.manymanycommands.rules.homes.HomesDataRules
import fr.norrafen.manymanycommands.rules.homes.HomesRules
import fr.norrafen.manymanycommands.rules.homes.PlayerHomes
import java.nio.file.Path

/** The homes data file of a world, checked by [HomesDataRules]. */
object HomesDataFile {
    /**
     * Resolved against the world directory, so each world keeps its own homes file; both lambdas
     * capture this path.
     */
    fun at(worldDirectory: Path): DataFile<FamilyData<PlayerHomes>> {
        val path = worldDirectory.resolve("${HomesRules.family}.json")
        return DataFile(HomesDataRules.fileName, { read(path) }, { write(path, it) })
    }

    fun read(path: Path): FileReading<FamilyData<PlayerHomes>> =
        when (val reading = DataStore.read<DataDocument<HomesEntryDocument>>(path) {
            HomesDataRules.findings(it.toWritten(HomesEntryDocument::toWritten))
        }) {
            is FileReading.Applied -> FileReading.Applied(HomesDataRules.data(reading.content.toWritten(HomesEntryDocument::toWritten)))
            is FileReading.Refused -> reading
        }

    fun write(path: Path, data: FamilyData<PlayerHomes>) {
        DataStore.write(path, DataDocument.of(HomesDataRules.written(data), HomesEntryDocument::of))
    }
}
