package fr.norrafen.manymanycommands.rules.ruleset

/**
 * The rules scoped to a source family: its [settings], and one [RuleValues] per named command set.
 */
data class FamilyRules(
    val settings: RuleValues,
    val sets: Map<String, RuleValues>,
) {
    /** The `default` rule set. */
    val default: RuleValues
        get() = sets.getValue(RulesTable.DEFAULT_SET)
}
