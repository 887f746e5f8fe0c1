/*
 * Builds a DataFile for a quota-only family, with read and write closures bound to one path under
 * the world directory. Reading decodes a QuotaOnlyDocument through DataStore, passing a lambda
 * that returns the rules' findings on its written form. Applied content is then turned into family
 * data by the rules. Writing runs the opposite way: data goes to the rules' written form, then
 * into a document.
 */
package fr.norrafen.manymanycommands.files.data

import fr.norrafen.manymanycommands.files.DataStore
import fr.norrafen.manymanycommands.rules.data.FamilyData
import fr.norrafen.manymanycommands.rules.data.NoHoldings
import fr.norrafen.manymanycommands.rules.data.QuotaOnlyDataRules
import fr.norrafen.manymanycommands.rules.file.DataFile
import fr.norrafen.manymanycommands.rules.file.FileReading

import java.nio.file.Path

/**
 * Opens the data file of a quota-only family (`NoHoldings`); its path is derived from the
 * family named by the rules.
 */
internal object QuotaOnlyDataFiles {
    fun at(worldDirectory: Path, rules: QuotaOnlyDataRules): DataFile<FamilyData<NoHoldings>> {
        // A family named "x" gives "x.json", resolved against worldDirectory.
        val path = worldDirectory.resolve(rules.family + ".json")
        return DataFile(
            name = rules.fileName,
            read = { read(path, rules) },
            write = { write(path, rules, it) },
        )
    }

    fun read(path: Path, rules: QuotaOnlyDataRules): FileReading<FamilyData<NoHoldings>> =
        when (val reading = DataStore.read<QuotaOnlyDocument>(path) { rules.findings(it.toWritten()) }) {
            is FileReading.Applied -> FileReading.Applied(rules.data(reading.content.toWritten()))
            is FileReading.Refused -> reading
        }

    fun write(path: Path, rules: QuotaOnlyDataRules, data: FamilyData<NoHoldings>) {
        DataStore.write(path, QuotaOnlyDocument.of(rules.written(data)))
    }
}
