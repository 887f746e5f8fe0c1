package fr.norrafen.manymanycommands.files.warps

import fr.moulou.storify.JsonFormat
import fr.moulou.storify.core.StoreFactory
import fr.norrafen.manymanycommands.files.DataStore
import fr.norrafen.manymanycommands.files.SettingsStore
import fr.norrafen.manymanycommands.rules.file.DataFile
import fr.norrafen.manymanycommands.rules.file.FileReading
import fr.norrafen.manymanycommands.rules.warps.WarpsData
import fr.norrafen.manymanycommands.rules.warps.WarpsDataRules
import fr.norrafen.manymanycommands.rules.warps.WarpsRules
import java.nio.file.Path

/**
 * The live data file of the warps rule family. All file IO sits here; the rules
 * themselves stay pure.
 */
object WarpsDataFile {

    /** The live warps data file under [worldDirectory]. */
    fun at(worldDirectory: Path): DataFile<WarpsData> {
        // The file is named after the warps rule family with a .json suffix, so changing the
        // family name moves the file.
        val path = worldDirectory.resolve("${WarpsRules.family}.json")
        // Reading and writing are passed as deferred calls, so no IO happens until the data file
        // invokes them.
        return DataFile(
            WarpsDataRules.fileName,
            { read(path) },
            { data -> write(path, data) },
        )
    }

    /** Reads [path], checking the document against the warps rules. */
    fun read(path: Path): FileReading<WarpsData> {
        // The store is opened with a validator that checks the document's written form against the
        // warps rules.
        val reading = SettingsStore.read(
            path,
            WarpsDocument.serializer().descriptor,
            { document: WarpsDocument -> WarpsDataRules.findings(document.toWritten()) },
            { validator ->
                StoreFactory.openFromConstructor(
                    WarpsDocument::class,
                    WarpsDocument.serializer(),
                    path.toString(),
                    JsonFormat(),
                    SettingsStore.CONFIG,
                    validator,
                )
            },
        )
        // Only an applied reading is converted to warps data; a refusal passes through unchanged.
        return when (reading) {
            is FileReading.Applied -> FileReading.Applied(WarpsDataRules.data(reading.content.toWritten()))
            is FileReading.Refused -> reading
        }
    }

    /** Persists [data] as a warps document at [path]. */
    fun write(path: Path, data: WarpsData) =
        DataStore.write(path, WarpsDocument.serializer(), WarpsDocument.of(WarpsDataRules.written(data)))
}
