// Stand-in for Minecraft's MinecraftServer and PlayerList: the levels, the players, the console, and the
// printing of every message that reaches a player or the console.
package net.minecraft.server

import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path
import java.util.UUID
import net.minecraft.commands.CommandSourceStack
import net.minecraft.core.registries.Registries
import net.minecraft.network.chat.ClickEvent
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.HoverEvent
import net.minecraft.resources.Identifier
import net.minecraft.resources.ResourceKey
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.stats.ServerStatsCounter
import net.minecraft.world.level.storage.LevelResource
import net.minecraft.world.phys.Vec2
import net.minecraft.world.phys.Vec3

/** A server whose game folder is [gameDirectory], printing to [out]. */
open class MinecraftServer(protected val gameDirectory: Path, protected val out: PrintStream) {
    val playerList = PlayerList(this)
    private var levels = emptyMap<ResourceKey, ServerLevel>()

    fun getLevel(key: ResourceKey): ServerLevel? = levels[key]

    fun overworld() = levels.getValue(OVERWORLD)

    fun getWorldPath(resource: LevelResource): Path = gameDirectory.resolve("world").resolve(resource.id)

    /** The console: no player, permission level 4, at the overworld spawn. */
    fun createCommandSourceStack(): CommandSourceStack {
        val spawn = overworld().respawnData.pos()
        return CommandSourceStack(this, null, overworld(), Vec3(spawn.x.toDouble(), spawn.y.toDouble(), spawn.z.toDouble()), Vec2(0f, 0f), 4)
    }

    /** Fresh levels, with the game's build and logical heights. */
    protected fun loadLevels() {
        Files.createDirectories(getWorldPath(LevelResource.ROOT))
        levels = listOf(
            ServerLevel(this, OVERWORLD, -64, 384, 384),
            ServerLevel(this, dimension("the_nether"), 0, 256, 128),
            ServerLevel(this, dimension("the_end"), 0, 256, 256),
        ).associateBy { it.dimension() }
    }

    /** Prints [message] as [recipient] gets it: chat or action bar, colour, text, then each click and hover. */
    internal fun deliver(recipient: String, message: Component, overlay: Boolean) {
        val extras = StringBuilder()
        fun collect(part: Component) {
            (part.style.clickEvent as? ClickEvent.RunCommand)?.let { extras.append(" {click: ${it.command}}") }
            (part.style.hoverEvent as? HoverEvent.ShowText)?.let { extras.append(" {hover: ${it.value.string}}") }
            part.siblings.forEach(::collect)
        }
        collect(message)
        val colour = message.style.color?.let { " " + it.name.lowercase() } ?: ""
        out.println("[$recipient] ${if (overlay) "action bar" else "chat"}$colour: ${message.string}$extras")
    }

    companion object {
        private fun dimension(path: String) = ResourceKey.create(Registries.DIMENSION, Identifier.parse(path))
        private val OVERWORLD = dimension("overworld")
    }
}

class PlayerList internal constructor(private val server: MinecraftServer) {
    val players = mutableListOf<ServerPlayer>()
    private val stats = HashMap<UUID, ServerStatsCounter>()

    fun getPlayer(uuid: UUID) = players.firstOrNull { it.uuid == uuid }

    fun getPlayerByName(name: String) = players.firstOrNull { it.scoreboardName.equals(name, ignoreCase = true) }

    internal fun statsOf(uuid: UUID) = stats.getOrPut(uuid) {
        ServerStatsCounter(server.getWorldPath(LevelResource.PLAYER_STATS_DIR).resolve("$uuid.json"))
    }

    internal fun saveStats() = stats.values.forEach(ServerStatsCounter::save)
}
