package fr.norrafen.manymanycommands.game.teleport

import fr.norrafen.manymanycommands.rules.common.Position
import fr.norrafen.manymanycommands.rules.teleport.Spot
import net.minecraft.core.registries.Registries
import net.minecraft.resources.Identifier
import net.minecraft.resources.ResourceKey
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer

/** A place in a loaded world, with a look direction. */
data class Location(val level: ServerLevel, val x: Double, val y: Double, val z: Double, val yaw: Float, val pitch: Float) {
    /**
     * This gives text such as "minecraft:overworld", the form that levelOf parses back.
     */
    val dimension: String get() = level.dimension().identifier().toString()

    /** The place without the look direction ([Position] additionally carries it). */
    fun spot(): Spot = Spot(dimension, x, y, z)

    fun toPosition(): Position = Position(dimension, x, y, z, yaw, pitch)

    companion object {
        fun of(player: ServerPlayer): Location =
            Location(player.level(), player.x, player.y, player.z, player.yRot, player.xRot)

        /** Null when the identifier is malformed or the world is not loaded. */
        fun of(server: MinecraftServer, position: Position): Location? =
            levelOf(server, position.dimension)?.let { Location(it, position.x, position.y, position.z, position.yaw, position.pitch) }

        // tryParse turns malformed text into null instead of throwing. A well-formed but unloaded
        // dimension also yields null.
        fun levelOf(server: MinecraftServer, dimension: String): ServerLevel? =
            Identifier.tryParse(dimension)?.let { server.getLevel(ResourceKey.create(Registries.DIMENSION, it)) }
    }
}
