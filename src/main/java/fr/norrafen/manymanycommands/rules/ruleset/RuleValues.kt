package fr.norrafen.manymanycommands.rules.ruleset

/**
 * A rule set's accumulated values. [get] reads a rule the set owns and rejects any other.
 */
data class RuleValues(private val values: Map<Rule<*, *>, Any?>) {
    /**
     * containsKey is needed because a rule's value may itself be null, as with no quota. Keys
     * match by instance, since Rule does not override equals.
     */
    operator fun <VALUE> get(rule: Rule<*, VALUE>): VALUE {
        require(values.containsKey(rule)) { "Rule '${rule.key}' does not belong to these values" }
        @Suppress("UNCHECKED_CAST")
        return values[rule] as VALUE
    }
}
