/*
 * Reads the homes rules from a JSON settings file and turns them into FamilyRules. SettingsStore
 * does the reading, HomesRules supplies both the findings used to check the written document and
 * the conversion to values, and the store is opened as a HomesRulesDocument with the shared
 * SettingsStore configuration.
 */
package fr.norrafen.manymanycommands.files.homes

import fr.moulou.storify.JsonFormat
import fr.moulou.storify.core.StoreFactory
import fr.moulou.storify.validation.Validator
import fr.norrafen.manymanycommands.files.SettingsStore
import fr.norrafen.manymanycommands.files.ruleset.RulesFiles
import fr.norrafen.manymanycommands.rules.file.FileReading
import fr.norrafen.manymanycommands.rules.file.SettingsFile
import fr.norrafen.manymanycommands.rules.homes.HomesRules
import fr.norrafen.manymanycommands.rules.ruleset.FamilyRules

import java.nio.file.Path
import kotlin.io.path.pathString

/**
 * The settings file holding the homes rules.
 */
object HomesRulesFile
{
    /* ------------------------------------------------------------------------------ interface */

    fun at(directory: Path): SettingsFile<FamilyRules> = RulesFiles.at(directory, HomesRules, ::read)

    // Works in two stages: SettingsStore.read yields a reading of the raw document, which is then
    // mapped to rules.
    fun read(path: Path): FileReading<FamilyRules>
    {
        // The store factory receives the validator that SettingsStore builds, so findings are
        // checked while the file is opened.
        val reading = SettingsStore.read(
            path,
            HomesRulesDocument.serializer().descriptor,
            { HomesRules.findings(it.written) },
            { validator -> openFromConstructor(path, validator) },
        )
        // A refused reading is passed on unchanged; only applied content goes through
        // HomesRules.values.
        return when (reading)
        {
            is FileReading.Applied -> FileReading.Applied(HomesRules.values(reading.content.written))
            is FileReading.Refused -> reading
        }
    }

    /* ---------------------------------------------------------------------------- internals */

    private fun openFromConstructor(
        path: Path,
        validator: Validator<HomesRulesDocument>,
    ) = StoreFactory.openFromConstructor(
        type = HomesRulesDocument::class,
        serializer = HomesRulesDocument.serializer(),
        pathname = path.pathString,
        format = JsonFormat(),
        config = SettingsStore.CONFIG,
        validator = validator,
    )
}
