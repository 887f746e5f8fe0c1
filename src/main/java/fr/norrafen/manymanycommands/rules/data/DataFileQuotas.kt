/*
 * Reads and records one player's quota usage inside a data file's content. Two supplied functions
 * pick the usage out of the content and build an updated content, so this class works for any
 * content type; ofFamily wires them to FamilyData.
 */
package fr.norrafen.manymanycommands.rules.data

import fr.norrafen.manymanycommands.rules.file.DataFile
import fr.norrafen.manymanycommands.rules.teleport.QuotaUsage
import java.util.UUID

class DataFileQuotas<CONTENT : Any>(
    private val file: DataFile<CONTENT>,
    private val usageIn: (CONTENT, UUID) -> QuotaUsage?,
    private val withUsage: (CONTENT, UUID, String, QuotaUsage) -> CONTENT,
) {
    fun usage(player: UUID): QuotaUsage? = file.content?.let { usageIn(it, player) }

    fun record(player: UUID, playerName: String, usage: QuotaUsage) {
        // With no content loaded, the usage is dropped silently and nothing is written.
        val data = file.content ?: return

        file.update(withUsage(data, player, playerName, usage))
    }

    companion object {
        /**
         * Uses the empty holdings only when the player has no entry yet.
         */
        fun <HOLDINGS : Holdings> ofFamily(
            file: DataFile<FamilyData<HOLDINGS>>,
            empty: HOLDINGS,
        ): DataFileQuotas<FamilyData<HOLDINGS>> = DataFileQuotas(
            file = file,
            usageIn = { data, player -> data[player]?.quota },
            withUsage = { data, player, name, usage -> data.withQuota(player, name, usage, empty) },
        )
    }
}
