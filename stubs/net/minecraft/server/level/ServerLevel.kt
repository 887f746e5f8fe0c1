// Stand-in for Minecraft's ServerLevel: a flat terrain kept in memory, solid up to y = 63.
package net.minecraft.server.level

import net.minecraft.core.BlockPos
import net.minecraft.resources.ResourceKey
import net.minecraft.server.MinecraftServer
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.level.BlockState
import net.minecraft.world.level.RespawnData
import net.minecraft.world.level.WorldBorder
import net.minecraft.world.level.levelgen.Heightmap
import net.minecraft.world.phys.AABB

class ServerLevel internal constructor(
    val server: MinecraftServer,
    private val key: ResourceKey,
    private val minY: Int,
    private val height: Int,
    val logicalHeight: Int,
) {
    private val blocks = HashMap<BlockPos, BlockState>()
    val worldBorder = WorldBorder()

    /** The server's spawn, the same for every level as in the game. */
    val respawnData = RespawnData(BlockPos(0, 64, 0))

    fun dimension() = key

    fun isOutsideBuildHeight(pos: BlockPos) = pos.y < minY || pos.y >= minY + height

    fun getBlockState(pos: BlockPos): BlockState =
        blocks[pos] ?: if (pos.y in minY..63) BlockState.STONE else BlockState.AIR

    fun setBlock(pos: BlockPos, state: BlockState) {
        blocks[pos] = state
    }

    fun getFluidState(pos: BlockPos) = getBlockState(pos).fluidState

    fun noBlockCollision(entity: LivingEntity?, box: AABB) = BlockPos.betweenClosed(box).none(::isSolid)

    /** The terrain is all in memory: there is nothing to load. */
    fun getChunk(x: Int, z: Int) = Unit

    /** The y just above the column's top solid block. */
    fun getHeight(type: Heightmap.Types, x: Int, z: Int): Int =
        (minY + height - 1 downTo minY).firstOrNull { isSolid(BlockPos(x, it, z)) }?.plus(1) ?: minY

    private fun isSolid(pos: BlockPos) = !getBlockState(pos).getCollisionShape(this, pos).isEmpty
}
