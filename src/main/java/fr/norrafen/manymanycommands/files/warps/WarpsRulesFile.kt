package fr.norrafen.manymanycommands.files.warps

import fr.norrafen.manymanycommands.files.ruleset.RulesFiles
import fr.norrafen.manymanycommands.rules.file.FileReading
import fr.norrafen.manymanycommands.rules.file.SettingsFile
import fr.norrafen.manymanycommands.rules.ruleset.FamilyRules
import fr.norrafen.manymanycommands.rules.warps.WarpsRules
import java.nio.file.Path

/**
 * The warps rules file: structured shared rules checked against [WarpsRules].
 * The structure reading is one call to
 * [fr.norrafen.manymanycommands.files.ruleset.RulesFiles].
 */
object WarpsRulesFile {

    /**
     * The holder for the rules file in this directory. It reads through this object's own read, so
     * loading through the holder and calling read directly yield the same rules.
     */
    fun at(directory: Path): SettingsFile<FamilyRules> = RulesFiles.at(directory, WarpsRules, ::read)

    /** The effective rules a warps rules file yields. */
    fun read(path: Path): FileReading<FamilyRules> = RulesFiles.read<WarpsRulesDocument>(path, WarpsRules)
}
