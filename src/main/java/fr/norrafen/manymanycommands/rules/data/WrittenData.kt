package fr.norrafen.manymanycommands.rules.data

/**
 * The on-disk shape of a persistent-data file: a schema version and the per-player entries.
 */
data class WrittenData<ENTRY>(
    val schemaVersion: Int = DataRules.SCHEMA_VERSION,
    val players: Map<String, ENTRY> = emptyMap(),
)
