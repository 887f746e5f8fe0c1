/*
 * Loads groups.json into Groups rules: at() wraps a deferred read and the shipped defaults in a
 * SettingsFile, and read() lets SettingsStore parse and check the JSON store, then maps an applied
 * document through GroupsRules while a refusal passes through unchanged.
 */
package fr.norrafen.manymanycommands.files.groups

import fr.moulou.storify.JsonFormat
import fr.moulou.storify.core.StoreFactory
import fr.norrafen.manymanycommands.files.SettingsStore
import fr.norrafen.manymanycommands.rules.file.FileReading
import fr.norrafen.manymanycommands.rules.file.SettingsFile
import fr.norrafen.manymanycommands.rules.groups.Groups
import fr.norrafen.manymanycommands.rules.groups.GroupsRules
import java.nio.file.Path

/**
 * The command-groups file (groups.json).
 */
object GroupsFile {
    /** The file at [directory]/groups.json. */
    fun at(directory: Path): SettingsFile<Groups> {
        val file = directory.resolve("groups.json")
        // The file is read only when this lambda runs, not when at() is called.
        return SettingsFile("groups.json", Groups.SHIPPED) { read(file) }
    }

    fun read(path: Path): FileReading<Groups> =
        when (val reading = SettingsStore.read(
            path, GroupsDocument.serializer().descriptor, ::checkDocument,
        ) { validator ->
            StoreFactory.createFromConstructor<GroupsDocument>(
                path.toString(), JsonFormat(), SettingsStore.CONFIG, validator,
            )
        }) {
            is FileReading.Refused -> reading
            is FileReading.Applied -> FileReading.Applied(GroupsRules.groups(reading.content.toWritten()))
        }

    /**
     * Findings are computed from the same written form that the applied branch turns into Groups.
     */
    private fun checkDocument(document: GroupsDocument) = GroupsRules.findings(document.toWritten())
}
