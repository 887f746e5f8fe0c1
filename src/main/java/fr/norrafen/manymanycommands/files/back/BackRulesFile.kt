package fr.norrafen.manymanycommands.files.back

import fr.moulou.storify.JsonFormat
import fr.moulou.storify.core.StoreFactory
import fr.norrafen.manymanycommands.files.SettingsStore
import fr.norrafen.manymanycommands.files.ruleset.RulesFiles
import fr.norrafen.manymanycommands.rules.back.BackRules
import fr.norrafen.manymanycommands.rules.file.FileReading
import fr.norrafen.manymanycommands.rules.file.SettingsFile
import fr.norrafen.manymanycommands.rules.ruleset.FamilyRules
import java.nio.file.Path

/**
 * The back-side rules file, parsed and validated against the back-side [BackRules].
 */
object BackRulesFile {

    /** Opens the back-side rules file in [directory]. */
    fun at(directory: Path): SettingsFile<FamilyRules> = RulesFiles.at(directory, BackRules, ::read)

    /** Reads [path] and validates it against [BackRules] into a [FamilyRules]; a refused reading passes through. */
    fun read(path: Path): FileReading<FamilyRules> {
        // The findings check only the document's written part against BackRules. The validator
        // built from them is handed to the store, which is opened with SettingsStore.CONFIG in
        // JSON format.
        val reading = SettingsStore.read(
            path,
            BackRulesDocument.serializer().descriptor,
            { document -> BackRules.findings(document.written) }
        ) { validator ->
            StoreFactory.createFromConstructor<BackRulesDocument>(path.toString(), JsonFormat(), SettingsStore.CONFIG, validator)
        }
        // Only an applied reading is converted: BackRules.values turns the written document into
        // FamilyRules. A refused reading is returned unchanged, with no values built.
        return when (reading) {
            is FileReading.Applied -> FileReading.Applied(BackRules.values(reading.content.written))
            is FileReading.Refused -> reading
        }
    }
}
