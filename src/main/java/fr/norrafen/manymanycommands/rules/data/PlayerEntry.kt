package fr.norrafen.manymanycommands.rules.data

import fr.norrafen.manymanycommands.rules.teleport.QuotaUsage

/**
 * One player's entry in a family's data: their [name] (null when unknown), their family [holdings]
 * and their [quota] usage, if any.
 */
data class PlayerEntry<HOLDINGS : Holdings>(
    val name: String?,
    val holdings: HOLDINGS,
    val quota: QuotaUsage? = null,
) {
    /**
     * FamilyData.with removes empty entries and writtenPlayers skips them, so an empty entry is
     * never stored.
     */
    val isEmpty: Boolean
        get() = holdings.isEmpty && quota == null
}
