/*
 * Binds the memberships file under the server data directory to MembershipsRules: reading decodes
 * a DataDocument of MembershipDocument entries and hands its written form to the rules for
 * findings, and only an Applied reading becomes membership data; writing goes the other way
 * through MembershipsRules.written.
 */
package fr.norrafen.manymanycommands.files.groups

import fr.norrafen.manymanycommands.files.DataStore
import fr.norrafen.manymanycommands.files.data.DataDocument
import fr.norrafen.manymanycommands.rules.data.DataRules
import fr.norrafen.manymanycommands.rules.data.FamilyData
import fr.norrafen.manymanycommands.rules.file.DataFile
import fr.norrafen.manymanycommands.rules.file.FileReading
import fr.norrafen.manymanycommands.rules.groups.Membership
import fr.norrafen.manymanycommands.rules.groups.MembershipsRules
import java.nio.file.Path

/** The players' group memberships, kept in `data/memberships.json` and checked by [MembershipsRules]. */
object MembershipsDataFile {
    /**
     * The path is resolved once here; the returned DataFile's read and write lambdas reuse it on
     * every call.
     */
    fun at(configDirectory: Path): DataFile<FamilyData<Membership>> {
        val path = configDirectory.resolve(DataRules.SERVER_DATA_DIRECTORY).resolve("memberships.json")
        return DataFile(MembershipsRules.fileName, { read(path) }, { write(path, it) })
    }

    fun read(path: Path): FileReading<FamilyData<Membership>> =
        when (val reading = DataStore.read<DataDocument<MembershipDocument>>(path) {
            // The conversion is repeated below for the data, as the one made here for the findings
            // is not kept.
            MembershipsRules.findings(it.toWritten(MembershipDocument::toWritten))
        }) {
            is FileReading.Applied -> FileReading.Applied(MembershipsRules.data(reading.content.toWritten(MembershipDocument::toWritten)))
            is FileReading.Refused -> reading
        }

    fun write(path: Path, data: FamilyData<Membership>) {
        DataStore.write(path, DataDocument.of(MembershipsRules.written(data), MembershipDocument::of))
    }
}
