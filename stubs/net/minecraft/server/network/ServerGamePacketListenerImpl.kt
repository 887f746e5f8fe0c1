// Stand-in for Minecraft's player connection: what the join event hands over.
package net.minecraft.server.network

import net.minecraft.server.level.ServerPlayer

class ServerGamePacketListenerImpl(val player: ServerPlayer)
