package fr.norrafen.manymanycommands.rules.teleport

import fr.norrafen.manymanycommands.rules.common.CommonMessages
import fr.norrafen.manymanycommands.rules.message.Situation

/** Why a teleport was cancelled in progress. */
enum class CancellationCause(val situation: Situation?) {
    /** The player moved. */
    MOVED(CommonMessages.TELEPORT_CANCELLED_MOVED),

    /** The player took damage. */
    DAMAGED(CommonMessages.TELEPORT_CANCELLED_DAMAGED),

    DIED(CommonMessages.TELEPORT_CANCELLED_DIED),
    CHANGED_DIMENSION(CommonMessages.TELEPORT_CANCELLED_CHANGED_DIMENSION),

    /** Nobody to notify. */
    DISCONNECTED(null),
    ;

    companion object {
        /**
         * Player coordinates are fractional, so tolerating exactly zero would cancel every
         * teleport on floating-point noise alone. Compared against the squared distance.
         */
        private const val ALLOWED_DRIFT = 1.0

        /** What the player's position tells us about an armed teleport. */
        fun ofPosition(departure: Spot, current: Spot): CancellationCause? = when {
            // Checked first, so a change of dimension cancels even when the coordinates happen to
            // match.
            current.dimension != departure.dimension -> CHANGED_DIMENSION
            // Squared, so the drift allowed is one block: moving 0.9 gives 0.81 and stays armed,
            // moving 1.1 gives 1.21 and cancels.
            current.distanceSquaredTo(departure) > ALLOWED_DRIFT -> MOVED
            else -> null
        }
    }
}
