package fr.norrafen.manymanycommands.game.teleport

import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.Leashable

/**
 * Moves a player to a location.
 */
object Departures {
    /**
     * Drops the player's passengers and every leash held by the player, then teleports.
     */
    fun leave(player: ServerPlayer, to: Location): Boolean {
        // Riders and leashes are released before moving, so nothing stays attached across the
        // teleport.
        player.ejectPassengers()
        Leashable.leashableLeashedTo(player).forEach { leashable -> leashable.dropLeash() }
        // This returns teleportTo's result. Passengers and leashes are already dropped even when
        // it returns false.
        return player.teleportTo(
            to.level, to.x, to.y, to.z, emptySet(), to.yaw, to.pitch, true,
        )
    }
}
