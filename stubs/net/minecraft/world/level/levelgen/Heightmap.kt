// Stand-in for Minecraft's Heightmap: the one type the mod asks.
package net.minecraft.world.level.levelgen

object Heightmap {
    enum class Types { MOTION_BLOCKING_NO_LEAVES }
}
