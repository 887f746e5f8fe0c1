package fr.norrafen.manymanycommands.rules.data

/**
 * One family's holdings of a single player, as kept in [PlayerEntry.holdings].
 */
interface Holdings {
    /**
     * True means nothing worth keeping; with no quota too, the player's entry is dropped.
     */
    val isEmpty: Boolean
}
