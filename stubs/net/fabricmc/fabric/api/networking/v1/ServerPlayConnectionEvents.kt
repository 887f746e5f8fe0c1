// Stand-in for Fabric's ServerPlayConnectionEvents: the join.
package net.fabricmc.fabric.api.networking.v1

import net.fabricmc.fabric.api.event.Event
import net.minecraft.server.MinecraftServer
import net.minecraft.server.network.ServerGamePacketListenerImpl

object ServerPlayConnectionEvents {
    val JOIN = Event<Join>()

    fun interface Join {
        /** The packet sender is not modelled: the stand-in passes null. */
        fun onPlayReady(handler: ServerGamePacketListenerImpl, sender: Any?, server: MinecraftServer)
    }
}
