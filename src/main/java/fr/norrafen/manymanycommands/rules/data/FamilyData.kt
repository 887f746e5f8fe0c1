package fr.norrafen.manymanycommands.rules.data

import fr.norrafen.manymanycommands.rules.teleport.QuotaUsage
import java.util.UUID

/**
 * The whole persisted data of one family: the [players] of that family, each with their [PlayerEntry].
 */
data class FamilyData<HOLDINGS : Holdings>(
    val players: Map<UUID, PlayerEntry<HOLDINGS>> = emptyMap(),
) {
    /** The entry of [player], or null when the player has none. */
    operator fun get(player: UUID): PlayerEntry<HOLDINGS>? = players[player]

    /**
     * [player]'s data with [entry] set in place; an [entry] that [isEmpty][PlayerEntry.isEmpty] drops the
     * player instead.
     */
    fun with(player: UUID, entry: PlayerEntry<HOLDINGS>): FamilyData<HOLDINGS> =
        copy(players = if (entry.isEmpty) players - player else players + (player to entry))

    /**
     * [player]'s data with [usage] recorded as their quota and [name] as their name, building a
     * fresh entry with [empty] holdings when absent.
     */
    fun withQuota(
        player: UUID,
        name: String,
        usage: QuotaUsage,
        empty: HOLDINGS,
    ): FamilyData<HOLDINGS> = with(
        player,
        PlayerEntry(
            name = name,
            holdings = this[player]?.holdings ?: empty,
            quota = usage,
        ),
    )
}
