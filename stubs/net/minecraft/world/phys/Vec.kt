// Stand-in for Minecraft's Vec3, Vec2 and AABB: only the members the mod and the stand-in server call.
package net.minecraft.world.phys

data class Vec3(val x: Double, val y: Double, val z: Double)

/** A rotation: pitch in [x], yaw in [y]. */
data class Vec2(val x: Float, val y: Float)

data class AABB(val minX: Double, val minY: Double, val minZ: Double, val maxX: Double, val maxY: Double, val maxZ: Double) {
    fun deflate(value: Double) = AABB(minX + value, minY + value, minZ + value, maxX - value, maxY - value, maxZ - value)
}
