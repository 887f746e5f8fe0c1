package fr.norrafen.manymanycommands.rules.warps

import fr.norrafen.manymanycommands.rules.message.Message

/**
 * La liste des warps d'un joueur, sous forme de [Message]. Chaque nom est accompagné de sa position ; cliquer
 * prépare le `/warps teleport` correspondant. Avec `showKeys`, un warp réservé montre en plus sa clé d'accès
 * (`LIST_RESERVED`).
 */
object WarpsListing {

    fun teleportCommand(name: String): String = "/warps teleport $name"

    /**
     * La liste des warps auxquels [hasAccess] donne accès, précédée d'un en-tête avec leur nombre.
     */
    fun messages(warps: Warps, hasAccess: (String) -> Boolean, showKeys: Boolean): List<Message> = buildList {
        // Only warps that hasAccess allows are listed and counted, so the header number matches
        // the visible lines.
        val names = warps.accessible(hasAccess)
        add(WarpsMessages.LIST_HEADER.with(names.size))
        // The header is always sent, even with zero warps; the empty notice follows it.
        if (names.isEmpty()) add(WarpsMessages.LIST_EMPTY.with())
        for (name in names) {
            // Fails loudly if accessible ever yields a name that warps does not hold.
            val warp = checkNotNull(warps[name]) { "An accessible name is one of the warps" }
            val position = warp.position
            // The key appears only when showKeys is set and the warp has one; otherwise the plain
            // entry is used.
            val entry = if (showKeys && warp.key != null) {
                WarpsMessages.LIST_RESERVED.with(name, warp.key)
            } else {
                WarpsMessages.LIST_WARP.with(name)
            }
            add(
                entry.interactive(
                    teleportCommand(name),
                    WarpsMessages.LIST_POSITION.with(
                        position.dimension,
                        position.blockX,
                        position.blockY,
                        position.blockZ,
                    ),
                )
            )
        }
    }
}
