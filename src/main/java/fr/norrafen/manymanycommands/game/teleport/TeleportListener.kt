package fr.norrafen.manymanycommands.game.teleport

import fr.norrafen.manymanycommands.rules.teleport.CancellationCause

/**
 * Every callback defaults to doing nothing, so a listener overrides only what it needs.
 */
interface TeleportListener {
    /** Called the moment the destination is known, before any delay. */
    fun onLaunched(destination: Location) = Unit

    /** Called once the player is at [to], having left [from]. */
    fun onArrived(from: Location, to: Location) = Unit

    /** Called when the journey is given up on, with the reason. */
    fun onCancelled(cause: CancellationCause) = Unit

    /**
     * NONE suits a journey nobody needs to hear about.
     */
    companion object {
        /** A listener that ignores everything. */
        val NONE: TeleportListener = object : TeleportListener {}
    }
}
