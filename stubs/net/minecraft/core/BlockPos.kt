// Stand-in for Minecraft's BlockPos: only the members the mod and the stand-in server call.
package net.minecraft.core

import kotlin.math.floor
import net.minecraft.world.phys.AABB

data class BlockPos(val x: Int, val y: Int, val z: Int) {
    fun below(distance: Int = 1) = BlockPos(x, y - distance, z)

    companion object {
        fun containing(x: Double, y: Double, z: Double) = BlockPos(floor(x).toInt(), floor(y).toInt(), floor(z).toInt())

        /** Every block the box reaches into. */
        fun betweenClosed(box: AABB): Iterable<BlockPos> {
            val low = containing(box.minX, box.minY, box.minZ)
            val high = containing(box.maxX, box.maxY, box.maxZ)
            return (low.x..high.x).flatMap { x ->
                (low.y..high.y).flatMap { y -> (low.z..high.z).map { z -> BlockPos(x, y, z) } }
            }
        }
    }
}
