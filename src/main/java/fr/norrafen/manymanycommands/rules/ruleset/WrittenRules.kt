package fr.norrafen.manymanycommands.rules.ruleset

/**
 * Raw written contents of one rules file, parsed but not yet validated.
 *
 * Settings and the name→set map are kept as leniently-typed values.
 */
data class WrittenRules(
    val schemaVersion: Int = RulesTable.SCHEMA_VERSION,
    val settings: Map<String, Any?> = emptyMap(),
    val sets: Map<String, Map<String, Any?>> = emptyMap(),
)
