// Stand-in for Minecraft's ServerPlayer: only the members the mod and the stand-in server call.
package net.minecraft.server.level

import java.util.UUID
import net.minecraft.commands.CommandSourceStack
import net.minecraft.network.chat.Component
import net.minecraft.server.MinecraftServer
import net.minecraft.world.entity.EntityDimensions
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Pose
import net.minecraft.world.level.GameType
import net.minecraft.world.phys.Vec2
import net.minecraft.world.phys.Vec3

/** A connected player, at the spawn on creation; its UUID is the game's offline one, from the name. */
class ServerPlayer internal constructor(
    val server: MinecraftServer,
    val scoreboardName: String,
    private val permissionLevel: Int,
    language: String,
) : LivingEntity() {
    val uuid: UUID = UUID.nameUUIDFromBytes("OfflinePlayer:$scoreboardName".toByteArray())
    val gameMode = ServerPlayerGameMode()
    val stats = server.playerList.statsOf(uuid)
    private val information = ClientInformation(language)
    private lateinit var level: ServerLevel
    var x = 0.0
        private set
    var y = 0.0
        private set
    var z = 0.0
        private set
    var yRot = 0f
        private set
    var xRot = 0f
        private set
    var isDeadOrDying = false
        internal set
    internal var connected = true

    init {
        respawn()
    }

    fun level() = level

    fun clientInformation() = information

    fun hasDisconnected() = !connected

    fun getDimensions(pose: Pose) = EntityDimensions(0.6f, if (pose == Pose.SWIMMING) 0.6f else 1.8f)

    /** Nobody rides a player in the stand-in. */
    fun ejectPassengers() = Unit

    /**
     * Ignores [relatives] and [setCamera], so every coordinate is taken as absolute, unlike the
     * game, where the listed axes are offsets.
     */
    fun teleportTo(level: ServerLevel, x: Double, y: Double, z: Double, relatives: Set<Any>, yaw: Float, pitch: Float, setCamera: Boolean): Boolean {
        this.level = level
        this.x = x
        this.y = y
        this.z = z
        yRot = yaw
        xRot = pitch
        return true
    }

    /** To the chat, or the action bar when [overlay]; a disconnected player gets nothing. */
    fun sendSystemMessage(message: Component, overlay: Boolean) {
        if (connected) server.deliver(scoreboardName, message, overlay)
    }

    fun createCommandSourceStack() = CommandSourceStack(server, this, level, Vec3(x, y, z), Vec2(xRot, yRot), permissionLevel)

    /** Alive again, standing on the spawn. */
    internal fun respawn() {
        isDeadOrDying = false
        val spawn = server.overworld().respawnData.pos()
        teleportTo(server.overworld(), spawn.x + 0.5, spawn.y.toDouble(), spawn.z + 0.5, emptySet(), 0f, 0f, true)
    }
}

class ServerPlayerGameMode {
    var gameModeForPlayer = GameType.SURVIVAL
}

class ClientInformation(private val language: String) {
    fun language() = language
}
