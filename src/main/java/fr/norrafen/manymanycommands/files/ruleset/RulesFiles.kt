package fr.norrafen.manymanycommands.files.ruleset

import fr.norrafen.manymanycommands.files.SettingsStore
import fr.norrafen.manymanycommands.rules.file.FileReading
import fr.norrafen.manymanycommands.rules.file.SettingsFile
import fr.norrafen.manymanycommands.rules.ruleset.FamilyRules
import fr.norrafen.manymanycommands.rules.ruleset.RulesTable
import java.nio.file.Path

/**
 * The rule file of each family, and how it is read.
 */
object RulesFiles {

  /** The file of [table] inside [directory], read with [read]. */
  fun at(directory: Path, table: RulesTable, read: (Path) -> FileReading<FamilyRules>): SettingsFile<FamilyRules> {
    // Resolved once here; the lambda below captures this path.
    val path = directory.resolve(table.fileName)
    // Reading is deferred: nothing is read until the lambda runs, and each run reads the file
    // again.
    return SettingsFile(table.fileName, table.shipped) { read(path) }
  }

  /** Decoded as [DOCUMENT] and checked against [table], then turned into the family's rules. */
  inline fun <reified DOCUMENT : RulesDocument> read(
    path: Path,
    table: RulesTable,
    ): FileReading<FamilyRules> = when (
    val decoded = SettingsStore.read<DOCUMENT>(path) { table.findings(it.written) }
  ) {
    is FileReading.Refused -> decoded
    is FileReading.Applied -> FileReading.Applied(table.values(decoded.content.written))
  }
}
