/*
 * Stored warps data: the schema version, warps keyed by name and per-player quota entries, each
 * with a default when absent.
 */
package fr.norrafen.manymanycommands.rules.warps

import fr.norrafen.manymanycommands.rules.data.DataRules
import fr.norrafen.manymanycommands.rules.data.WrittenQuotaEntry

data class WrittenWarpsData(
    val schemaVersion: Int = DataRules.SCHEMA_VERSION,
    val warps: Map<String, WrittenWarp> = emptyMap(),
    val players: Map<String, WrittenQuotaEntry> = emptyMap(),
)
