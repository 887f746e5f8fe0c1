/*
 * Converts between the written form of the warps file and WarpsData. findings collects problems
 * with the schema, the warp names and entries, and the player entries. data and written map in
 * each direction entry by entry, keeping warp names as map keys.
 */
package fr.norrafen.manymanycommands.rules.warps

import fr.norrafen.manymanycommands.rules.common.CommonMessages
import fr.norrafen.manymanycommands.rules.common.NameRules
import fr.norrafen.manymanycommands.rules.data.DataRules
import fr.norrafen.manymanycommands.rules.data.WrittenQuotaEntry
import fr.norrafen.manymanycommands.rules.file.FileFinding
import fr.norrafen.manymanycommands.rules.file.FindingPath
import fr.norrafen.manymanycommands.rules.ruleset.notAllowed

/**
 * Les règles du fichier des warps : vérification de la forme écrite, lecture et écriture de [WarpsData].
 */
object WarpsDataRules {
    const val WARPS_KEY: String = "warps"

    val fileName: String = DataRules.fileName(WarpsRules.family)

    /**
     * Findings come in a fixed order: schema first, then each warp, then player entries. For each
     * warp, the name check and the warp's own findings share the warps/name path, and a rejected
     * name does not stop the warp's own checks.
     */
    fun findings(written: WrittenWarpsData): List<FileFinding> = buildList {
        addAll(DataRules.schemaFindings(written.schemaVersion))
        for ((name, warp) in written.warps) {
            val path = FindingPath.entry(WARPS_KEY, name)
            if (!NameRules.isName(name)) add(notAllowed(path, name, CommonMessages.ALLOWED_NAME.with()))
            addAll(warp.findings(path))
        }
        addAll(DataRules.playersFindings(written.players) { path, entry -> entry.findings(path) })
    }

    fun data(written: WrittenWarpsData): WarpsData {
        return WarpsData(
            warps = Warps(written.warps.mapValues { it.value.value() }),
            players = DataRules.players(written.players, WrittenQuotaEntry::value),
        )
    }

    /**
     * Always stamps the current SCHEMA_VERSION, whatever version the data was read from.
     */
    fun written(data: WarpsData): WrittenWarpsData = WrittenWarpsData(
        schemaVersion = DataRules.SCHEMA_VERSION,
        warps = data.warps.warps.mapValues { WrittenWarp.of(it.value) },
        players = DataRules.writtenPlayers(data.players, WrittenQuotaEntry::of),
    )
}
