/*
 * Binds a world's tpa file to the generic DataRules helpers rather than to a family rules object:
 * each decoded TpaEntryDocument is checked by its written entry's own findings at its place in the
 * file, turned into TpaHoldings by WrittenTpaEntry.value, and written back through
 * WrittenTpaEntry.of and TpaEntryDocument.of.
 */
package fr.norrafen.manymanycommands.files.tpa

import fr.norrafen.manymanycommands.files.DataStore
import fr.norrafen.manymanycommands.files.data.DataDocument
import fr.norrafen.manymanycommands.rules.data.DataRules
import fr.norrafen.manymanycommands.rules.data.FamilyData
import fr.norrafen.manymanycommands.rules.file.DataFile
import fr.norrafen.manymanycommands.rules.file.FileReading
import fr.norrafen.manymanycommands.rules.tpa.TpaHoldings
import fr.norrafen.manymanycommands.rules.tpa.TpaRules
import fr.norrafen.manymanycommands.rules.tpa.WrittenTpaEntry
import java.nio.file.Path

/** The tpa data file of a world: whether each player closed their requests, and their quota. */
object TpaDataFile {
    /**
     * The file name comes from DataRules.fileName for the tpa family, and the path from the same
     * family under the world directory.
     */
    fun at(worldDirectory: Path): DataFile<FamilyData<TpaHoldings>> {
        val path = worldDirectory.resolve("${TpaRules.family}.json")
        return DataFile(DataRules.fileName(TpaRules.family), { read(path) }, { write(path, it) })
    }

    fun read(path: Path): FileReading<FamilyData<TpaHoldings>> =
        when (val reading = DataStore.read<DataDocument<TpaEntryDocument>>(path) { document ->
            DataRules.findings(document.toWritten(TpaEntryDocument::toWritten)) { at, entry -> entry.findings(at) }
        }) {
            is FileReading.Applied ->
                FileReading.Applied(DataRules.players(reading.content.toWritten(TpaEntryDocument::toWritten), WrittenTpaEntry::value))
            is FileReading.Refused -> reading
        }

    /**
     * Holdings become written entries first, then documents, the reverse of the read path.
     */
    fun write(path: Path, data: FamilyData<TpaHoldings>) {
        DataStore.write(path, DataDocument.of(DataRules.written(data, WrittenTpaEntry::of), TpaEntryDocument::of))
    }
}
