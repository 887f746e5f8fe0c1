package fr.norrafen.manymanycommands.files.wild

import fr.norrafen.manymanycommands.files.ruleset.RulesFiles
import fr.norrafen.manymanycommands.rules.file.FileReading
import fr.norrafen.manymanycommands.rules.file.SettingsFile
import fr.norrafen.manymanycommands.rules.ruleset.FamilyRules
import fr.norrafen.manymanycommands.rules.wild.WildRules
import java.nio.file.Path

/**
 * The wild rules file: one ruleset file whose `written` side is read into
 * family rules.
 */
object WildRulesFile {

    /**
     * The read function is passed by reference, so reloads go through the same document type as a
     * direct read.
     */
    fun at(directory: Path): SettingsFile<FamilyRules> = RulesFiles.at(directory, WildRules, ::read)

    fun read(path: Path): FileReading<FamilyRules> = RulesFiles.read<WildRulesDocument>(path, WildRules)
}
