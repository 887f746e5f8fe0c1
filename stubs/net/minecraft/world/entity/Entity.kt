// Stand-in for Minecraft's living entities, poses, sizes and leashes: only what the mod and the stand-in server call.
package net.minecraft.world.entity

import net.minecraft.world.phys.AABB

/** The stand-in's only living entities are players. */
abstract class LivingEntity

enum class Pose { STANDING, SWIMMING }

class EntityDimensions(private val width: Float, private val height: Float) {
    fun makeBoundingBox(x: Double, y: Double, z: Double): AABB =
        AABB(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2)
}

interface Leashable {
    fun dropLeash()

    companion object {
        /** The stand-in has no mobs: nothing is ever leashed to anyone. */
        fun leashableLeashedTo(entity: LivingEntity): List<Leashable> = emptyList()
    }
}
