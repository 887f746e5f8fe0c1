package fr.norrafen.manymanycommands.game.teleport

/**
 * Where a teleport lands: a fixed destination, or one produced by a deferred search.
 */
sealed interface Arrival {
    data class At(val destination: Location) : Arrival
    /**
     * The search runs only when invoked, not when the Arrival is built.
     */
    class Searched(val search: () -> SearchOutcome) : Arrival
}
