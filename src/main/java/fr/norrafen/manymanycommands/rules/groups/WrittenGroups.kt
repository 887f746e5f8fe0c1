package fr.norrafen.manymanycommands.rules.groups

/** Groups and which node lists they allow or deny. */
data class WrittenGroups(
    val schemaVersion: Int = 1,
    val groups: Map<String, WrittenGroup> = emptyMap(),
)
