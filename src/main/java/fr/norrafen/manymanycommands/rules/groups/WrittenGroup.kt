/*
 * Checks one written group and turns it into a GroupDefinition. findings walks the rules map
 * first, then allow, then deny, and gathers every finding instead of stopping at the first one.
 * value() keeps the rule sets as written and turns both lists into sets, which drops duplicates.
 */
package fr.norrafen.manymanycommands.rules.groups

import fr.norrafen.manymanycommands.rules.common.CommonMessages
import fr.norrafen.manymanycommands.rules.common.NameRules
import fr.norrafen.manymanycommands.rules.file.FileFinding
import fr.norrafen.manymanycommands.rules.file.FindingPath
import fr.norrafen.manymanycommands.rules.permission.NodeCatalog
import fr.norrafen.manymanycommands.rules.ruleset.notAllowed

/** A group: the rule sets of the families it decides, then the "allow" and "deny" lists. */
data class WrittenGroup(
    val ruleSets: Map<String, String> = emptyMap(), // family -> rule-set name
    val allow: List<String> = emptyList(),
    val deny: List<String> = emptyList(),
) {
    fun findings(path: String): List<FileFinding> {
        val out = mutableListOf<FileFinding>()
        val rulesPath = FindingPath.property(path, "rules")
        for ((family, ruleSet) in ruleSets) {
            val ruleSetPath = FindingPath.property(rulesPath, family)
            when {
                // An unknown family is flagged on its key with no value, and its rule-set name is
                // then not checked.
                family !in NodeCatalog.FAMILIES -> out += FileFinding(ruleSetPath, null, CommonMessages.FINDING_UNKNOWN_KEY.with())
                !NameRules.isLowercaseName(ruleSet) ->
                    out += notAllowed(ruleSetPath, ruleSet, CommonMessages.ALLOWED_LOWERCASE_NAME.with())
            }
        }
        // Both lists accept only command nodes. Allow is checked against nothing, so a node in
        // both lists is reported once, under deny.
        out += NodeLists.findings(FindingPath.property(path, "allow"), allow, ruleSetsAllowed = false, alsoIn = emptyList())
        // deny may not repeat a node of allow.
        out += NodeLists.findings(FindingPath.property(path, "deny"), deny, ruleSetsAllowed = false, alsoIn = allow)
        return out
    }

    fun value() = GroupDefinition(ruleSets, allow.toSet(), deny.toSet())
}
