// Stand-in for Minecraft's LevelResource: folders inside the world folder.
package net.minecraft.world.level.storage

class LevelResource(val id: String) {
    companion object {
        val ROOT = LevelResource(".")
        val PLAYER_STATS_DIR = LevelResource("stats")
    }
}
