package fr.norrafen.manymanycommands.rules.players

/**
 * Resolves a player name to a [PlayerRef]. A currently-online player takes priority; otherwise
 * the registry resolves an offline player by their most recent name.
 */
object PlayerLookup {

    /**
     * Case-insensitive; the first online match wins. A null registry leaves offline players
     * unresolvable.
     */
    fun resolve(
        name: String,
        connected: List<PlayerRef>,
        registry: PlayerRegistry?,
    ): PlayerRef? = connected.firstOrNull { it.name.equals(name, ignoreCase = true) }
        ?: registry?.named(name)
}
