// Stand-in for Fabric's server lifecycle and tick events.
package net.fabricmc.fabric.api.event.lifecycle.v1

import net.fabricmc.fabric.api.event.Event
import net.minecraft.server.MinecraftServer

/**
 * Fabric also has SERVER_STARTED, SERVER_STOPPING, other lifecycle events and start ticks.
 */
object ServerLifecycleEvents {
    val SERVER_STARTING = Event<ServerStarting>()
    val SERVER_STOPPED = Event<ServerStopped>()

    fun interface ServerStarting {
        fun onServerStarting(server: MinecraftServer)
    }

    fun interface ServerStopped {
        fun onServerStopped(server: MinecraftServer)
    }
}

object ServerTickEvents {
    val END_SERVER_TICK = Event<EndTick>()

    fun interface EndTick {
        fun onEndTick(server: MinecraftServer)
    }
}
