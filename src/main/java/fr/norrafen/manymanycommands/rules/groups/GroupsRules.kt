package fr.norrafen.manymanycommands.rules.groups

import fr.norrafen.manymanycommands.rules.common.CommonMessages
import fr.norrafen.manymanycommands.rules.common.NameRules
import fr.norrafen.manymanycommands.rules.data.DataRules
import fr.norrafen.manymanycommands.rules.file.FileFinding
import fr.norrafen.manymanycommands.rules.file.FindingPath
import fr.norrafen.manymanycommands.rules.ruleset.notAllowed

/** Validation of groups.json, and the [Groups] it defines. */
object GroupsRules {
    /**
     * This is the key that finding paths start with, such as groups → a group's name.
     */
    private const val GROUPS_KEY = "groups"

    /** The schema version, then each group: its name, then its own findings. */
    fun findings(written: WrittenGroups): List<FileFinding> =
        DataRules.schemaFindings(written.schemaVersion) + written.groups.flatMap { (name, group) ->
            val path = FindingPath.entry(GROUPS_KEY, name)
            // The name findings come first, so a group's name is reported before its contents.
            val nameFindings = if (NameRules.isLowercaseName(name)) emptyList()
            else listOf(notAllowed(path, name, CommonMessages.ALLOWED_LOWERCASE_NAME.with()))
            // A badly named group still has its own findings checked, so one reading reports
            // everything at once.
            nameFindings + group.findings(path)
        }

    /** Valid groups → their data, the default group always among them. */
    fun groups(written: WrittenGroups): Groups =
        Groups(Groups.SHIPPED.groups + written.groups.mapValues { (_, group) -> group.value() })
}
