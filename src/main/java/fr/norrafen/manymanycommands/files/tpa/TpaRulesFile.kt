package fr.norrafen.manymanycommands.files.tpa

import fr.norrafen.manymanycommands.files.ruleset.RulesFiles
import fr.norrafen.manymanycommands.rules.file.FileReading
import fr.norrafen.manymanycommands.rules.file.SettingsFile
import fr.norrafen.manymanycommands.rules.ruleset.FamilyRules
import fr.norrafen.manymanycommands.rules.tpa.TpaRules
import java.nio.file.Path

/**
 * The document that holds the tpa rules.
 */
object TpaRulesFile {

    /**
     * The tpa-rules document under [directory].
     */
    fun at(directory: Path): SettingsFile<FamilyRules> =
        RulesFiles.at(directory, TpaRules, ::read)

    /** Reads the document at [path] and resolves its written rules against [TpaRules]. */
    fun read(path: Path): FileReading<FamilyRules> =
        RulesFiles.read<TpaRulesDocument>(path, TpaRules)
}
