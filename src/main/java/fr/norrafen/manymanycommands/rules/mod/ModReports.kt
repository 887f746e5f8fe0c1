/*
 * Turns a version, a permission source, mod files and pending settings into ordered lists of
 * messages for the status and reload reports. Reload reports each refused file through refusal,
 * which expands the file's findings one by one through finding; the object keeps no state between
 * calls.
 */
package fr.norrafen.manymanycommands.rules.mod

import fr.norrafen.manymanycommands.rules.file.FileFinding
import fr.norrafen.manymanycommands.rules.file.ModFile
import fr.norrafen.manymanycommands.rules.message.Message
import fr.norrafen.manymanycommands.rules.settings.PermissionSourceSetting

/**
 * Builds the messages of the status and reload reports.
 */
internal object ModReports {

    fun status(
        version: String,
        permissionSource: PermissionSourceSetting,
        files: List<ModFile>,
    ): List<Message> = buildList {
        add(ModMessages.STATUS_VERSION.with(version))
        add(ModMessages.STATUS_SOURCE.with(permissionSource.value))
        // One line per file, in the given order, after the version and source lines.
        files.forEach { file ->
            add(if (file.isValid) ModMessages.STATUS_FILE_VALID.with(file.name) else ModMessages.STATUS_FILE_REFUSED.with(file.name))
        }
    }

    fun reload(
        files: List<ModFile>,
        awaitingRestart: List<String>,
        // Settings awaiting a restart, reported with their file and key.
        awaitingRestartInRules: List<FileSetting> = emptyList(),
    ): List<Message> = buildList {
        // File outcomes come before every restart notice; a refused file adds its name and then
        // its findings.
        files.forEach { file ->
            if (file.isValid) add(ModMessages.RELOAD_FILE_APPLIED.with(file.name))
            else addAll(refusal(file))
        }
        awaitingRestart.forEach { setting -> add(ModMessages.RELOAD_RESTART_REQUIRED.with(setting)) }
        awaitingRestartInRules.forEach { setting ->
            add(ModMessages.RELOAD_RESTART_REQUIRED_IN_FILE.with(setting.file, setting.key))
        }
    }

    /** The messages of a refused file: its name, then one line per finding. */
    fun refusal(file: ModFile): List<Message> {
        // With no refusal recorded nothing is returned, so reload then reports that invalid file
        // with no line at all.
        val refusal = file.refusal ?: return emptyList()
        return buildList {
            add(ModMessages.RELOAD_FILE_REFUSED.with(file.name))
            refusal.findings.forEach { add(finding(it)) }
        }
    }

    private fun finding(finding: FileFinding): Message =
        when {
            // The variant follows which of path and line are set: both give the full form, and
            // neither gives the text alone.
            finding.path != null && finding.line != null -> ModMessages.RELOAD_FINDING.with(finding.path, finding.line, finding.text)
            finding.path != null -> ModMessages.RELOAD_FINDING_WITHOUT_LINE.with(finding.path, finding.text)
            finding.line != null -> ModMessages.RELOAD_FINDING_WITHOUT_PATH.with(finding.line, finding.text)
            else -> ModMessages.RELOAD_FINDING_ALONE.with(finding.text)
        }
}
