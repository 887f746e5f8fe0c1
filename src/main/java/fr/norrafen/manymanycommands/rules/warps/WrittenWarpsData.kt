package fr.norrafen.manymanycommands.rules.warps

import fr.norrafen.manymanycommands.rules.data.WrittenQuotaEntry

data class WrittenWarpsData(
    val schemaVersion: Int = 1,
    val warps: Map<String, WrittenWarp> = emptyMap(),
    val players: Map<String, WrittenQuotaEntry> = emptyMap(),
)
