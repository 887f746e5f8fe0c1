package fr.norrafen.manymanycommands.rules.homes

/**
 * Who is changing homes: the owner, or an administrator acting for a named owner.
 */
sealed interface HomesActor {
    /** A player acting on their own homes. */
    data object Owner : HomesActor

    /** A player acting on [ownerName]'s homes. */
    data class Administrator(val ownerName: String) : HomesActor
}
