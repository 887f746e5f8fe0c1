package fr.norrafen.manymanycommands.rules.groups

import fr.norrafen.manymanycommands.rules.data.DataRules

/** Groups and which node lists they allow or deny. */
data class WrittenGroups(
    val schemaVersion: Int = DataRules.SCHEMA_VERSION,
    val groups: Map<String, WrittenGroup> = emptyMap(),
)
