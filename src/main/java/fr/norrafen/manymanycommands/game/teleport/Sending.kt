package fr.norrafen.manymanycommands.game.teleport

import fr.norrafen.manymanycommands.rules.teleport.ArrivalDanger
import fr.norrafen.manymanycommands.rules.teleport.ArrivalRules
import net.minecraft.server.level.ServerPlayer

object Sending {
    /**
     * Move every body in [players] to [destination], unless surveying the arrival for the first
     * non-exempt player finds a danger, which is returned instead and nobody moves. [onSent] is
     * called per player that actually left, with where that player stood before.
     */
    fun send(
        players: Collection<ServerPlayer>,
        destination: Location,
        onSent: (ServerPlayer, Location) -> Unit,
    ): ArrivalDanger? {
        // Only one player is surveyed. When every player is exempt, no survey runs.
        val surveyed = players.firstOrNull { !ArrivalSurveyor.isExempt(it) }
        if (surveyed != null) {
            // A danger returns before the loop, so either nobody moves or everyone attempts to.
            ArrivalRules.danger(false) { ArrivalSurveyor.survey(surveyed, destination) }?.let { return it }
        }
        for (player in players) {
            // Captured before leaving, so onSent gets the origin.
            val from = Location.of(player)
            if (Departures.leave(player, destination)) onSent(player, from)
        }
        return null
    }
}
