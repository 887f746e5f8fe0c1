package fr.norrafen.manymanycommands.rules.homes

import fr.norrafen.manymanycommands.rules.message.Message

/**
 * A player's homes as [Message]s, in listing order, the default one marked. Clicking a home teleports
 * to it; hovering it shows its position.
 */
internal object HomesListing {
    /** The owner's list, its header with the count and [maxHomes]. */
    fun messages(holdings: PlayerHomes, maxHomes: Long): List<Message> =
        listOf(HomesMessages.LIST_HEADER.with(holdings.homes.size, maxHomes)) + lines(holdings) { "/homes teleport $it" }

    /** [ownerName]'s list, for an administrator, its header introducing the owner. */
    fun messagesOf(ownerName: String, holdings: PlayerHomes): List<Message> =
        listOf(HomesMessages.LIST_HEADER_OF_PLAYER.with(ownerName, holdings.homes.size)) +
            lines(holdings) { "/homes player $ownerName teleport $it" }

    /**
     * An owner with no homes gets the empty line, so the header never stands alone.
     */
    private fun lines(holdings: PlayerHomes, teleportCommand: (String) -> String): List<Message> =
        holdings.sortedNames().map { name ->
            val position = holdings.homes.getValue(name)
            // Only the home equal to [PlayerHomes.defaultHome] is marked. With no default home,
            // every line is plain.
            val line = if (name == holdings.defaultHome) HomesMessages.LIST_DEFAULT_HOME else HomesMessages.LIST_HOME
            line.with(name).interactive(
                teleportCommand(name),
                HomesMessages.LIST_POSITION.with(position.dimension, position.blockX, position.blockY, position.blockZ),
            )
        }.ifEmpty { listOf(HomesMessages.LIST_EMPTY.with()) }
}
