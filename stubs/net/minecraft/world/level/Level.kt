// Stand-in for Minecraft's game modes, block and fluid states, shapes, world border and spawn.
package net.minecraft.world.level

import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerLevel
import net.minecraft.tags.BlockTags
import net.minecraft.tags.FluidTags
import net.minecraft.tags.TagKey

enum class GameType { SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR }

/** The blocks a level holds: stone is solid, water and lava hold their fluid, fire burns. */
enum class BlockState(private val solid: Boolean, val fluidState: FluidState = FluidState.EMPTY, private val tag: TagKey? = null) {
    AIR(false), STONE(true), WATER(false, FluidState.WATER), LAVA(false, FluidState.LAVA), FIRE(false, tag = BlockTags.FIRE);

    fun `is`(tag: TagKey) = tag == this.tag

    fun getCollisionShape(level: ServerLevel, pos: BlockPos) = if (solid) VoxelShape.BLOCK else VoxelShape.EMPTY
}

enum class FluidState(private val tag: TagKey?) {
    EMPTY(null), WATER(FluidTags.WATER), LAVA(FluidTags.LAVA);

    val isEmpty get() = this == EMPTY

    fun `is`(tag: TagKey) = tag == this.tag
}

enum class VoxelShape {
    BLOCK, EMPTY;

    val isEmpty get() = this == EMPTY
}

/** The game's default border, centred on 0, 0. */
class WorldBorder(size: Double = 59_999_968.0) {
    val minX = -size / 2
    val maxX = size / 2
    val minZ = -size / 2
    val maxZ = size / 2

    fun isWithinBounds(x: Double, z: Double) = x >= minX && x < maxX && z >= minZ && z < maxZ
}

class RespawnData(private val pos: BlockPos) {
    fun pos() = pos
}
