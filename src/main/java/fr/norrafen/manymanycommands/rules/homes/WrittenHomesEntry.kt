/*
 * Converts a player's homes entry between the plugin's PlayerEntry form and the form written in a
 * file, and checks the written form. Each home's position passes through WrittenPosition, and the
 * quota through WrittenQuotaUsage, in both directions. The designated home is stored under the
 * default-home key.
 */
package fr.norrafen.manymanycommands.rules.homes

import fr.norrafen.manymanycommands.rules.common.CommonMessages
import fr.norrafen.manymanycommands.rules.common.NameRules
import fr.norrafen.manymanycommands.rules.data.DataRules
import fr.norrafen.manymanycommands.rules.data.PlayerEntry
import fr.norrafen.manymanycommands.rules.data.WrittenPosition
import fr.norrafen.manymanycommands.rules.data.WrittenQuotaUsage
import fr.norrafen.manymanycommands.rules.file.FileFinding
import fr.norrafen.manymanycommands.rules.file.FindingPath
import fr.norrafen.manymanycommands.rules.ruleset.notAllowed

/** A player's homes entry, as written in a file. */
data class WrittenHomesEntry(
    val name: String?,
    val defaultHome: String?,
    val homes: Map<String, WrittenPosition>,
    val quota: WrittenQuotaUsage?,
) {
    companion object {
        /** Key holding the entry's homes, by name. */
        const val HOMES_KEY = "homes"

        /** Key holding the name of the entry's player's designated home. */
        const val DEFAULT_HOME_KEY = "default-home"

        /** The written form of [entry]. */
        fun of(entry: PlayerEntry<PlayerHomes>): WrittenHomesEntry =
            WrittenHomesEntry(
                name = entry.name,
                defaultHome = entry.holdings.designated,
                homes = entry.holdings.homes.mapValues { (_, position) ->
                    WrittenPosition.of(position)
                },
                quota = entry.quota?.let(WrittenQuotaUsage::of),
            )
    }

    /** The problems found in the entry, located under [path]. */
    fun findings(path: String): List<FileFinding> {
        val findings = mutableListOf<FileFinding>()
        for ((home, position) in homes) {
            // Each home is located by its name under the homes property of the entry's path.
            val homePath = FindingPath.entry(FindingPath.property(path, HOMES_KEY), home)
            if (!NameRules.isName(home)) {
                findings += notAllowed(homePath, home, CommonMessages.ALLOWED_NAME.with())
            }
            // Position problems are still collected when the name is rejected, so one home can
            // yield several findings.
            findings += position.findings(homePath)
        }
        // A null default home means none is designated and is not checked; otherwise it must name
        // one of the entry's homes.
        if (defaultHome != null && defaultHome !in homes) {
            // The allowed values are the home names joined by commas, such as "a, b" for homes a
            // and b, or the none-allowed message when the entry has no homes.
            findings += notAllowed(
                FindingPath.property(path, DEFAULT_HOME_KEY),
                defaultHome,
                homes.keys.joinToString(", ").ifEmpty { CommonMessages.ALLOWED_NONE.with() },
            )
        }
        // The quota is only checked when the entry has one.
        quota?.let { findings += it.findings(FindingPath.property(path, DataRules.QUOTA_KEY)) }
        return findings
    }

    /** The entry's value, as used by the plugin. */
    fun value(): PlayerEntry<PlayerHomes> =
        PlayerEntry(
            name = name,
            holdings = PlayerHomes(homes = homes.mapValues { (_, position) -> position.value() }, designated = defaultHome),
            quota = quota?.value(),
        )
}
