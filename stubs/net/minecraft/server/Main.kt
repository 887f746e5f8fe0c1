// Stand-in for Minecraft's dedicated server start: does the Fabric loader's part and the game's part for the mod,
// and runs the console lines (players joining, typing, moving, …) between the ticks.
package net.minecraft.server

import com.mojang.brigadier.CommandDispatcher
import com.mojang.brigadier.exceptions.CommandSyntaxException
import java.io.PrintStream
import java.io.Reader
import java.nio.file.Path
import java.util.concurrent.FutureTask
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents
import net.fabricmc.fabric.api.event.Event
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.commands.CommandSourceStack
import net.minecraft.core.BlockPos
import net.minecraft.core.registries.Registries
import net.minecraft.network.chat.Component
import net.minecraft.resources.Identifier
import net.minecraft.resources.ResourceKey
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.server.network.ServerGamePacketListenerImpl
import net.minecraft.stats.Stats
import net.minecraft.world.level.BlockState
import org.slf4j.LoggerFactory

object Main {
    /** Game folder: the first argument, `run` by default; console lines from the standard input. */
    @JvmStatic
    fun main(args: Array<String>) = run(Path.of(args.firstOrNull() ?: "run"), System.`in`.reader())

    /** One server run in [gameDirectory] over the lines of [input], until `stop` or their end. */
    fun run(gameDirectory: Path, input: Reader, out: PrintStream = System.out) {
        val server = DedicatedServer(gameDirectory, out)
        server.start()
        for (line in input.buffered().lineSequence()) {
            if (line.isNotBlank()) server.line(line)
            if (!server.running) break
        }
        server.stop()
    }
}

/** The game's side of a run: the mod loaded, commands registered, levels loaded, 20 ticks a second. */
class DedicatedServer(gameDirectory: Path, out: PrintStream = System.out) : MinecraftServer(gameDirectory, out) {
    private val dispatcher = CommandDispatcher<CommandSourceStack>()
    private val tasks = LinkedBlockingQueue<Runnable>()
    private val thread = Thread(::tickLoop, "Server thread")

    @Volatile
    var running = false
        private set

    /** Loads the mods like Fabric, then registers the commands, loads the levels and starts ticking like the game. */
    fun start() {
        Event.clearAll()
        FabricLoader.load(gameDirectory)
        FabricLoader.getInstance().getEntrypoints("main", ModInitializer::class.java).forEach { it.onInitialize() }
        CommandRegistrationCallback.EVENT.fire { it.register(dispatcher, null, null) }
        loadLevels()
        ServerLifecycleEvents.SERVER_STARTING.fire { it.onServerStarting(this) }
        running = true
        thread.start()
    }

    fun stop() {
        if (!running) return
        running = false
        thread.join()
        playerList.saveStats()
        ServerLifecycleEvents.SERVER_STOPPED.fire { it.onServerStopped(this) }
    }

    /** Runs a console line on the server thread between two ticks; `wait` lets the server run on meanwhile. */
    fun line(text: String) {
        out.println("> $text")
        val words = text.trim().split(Regex("\\s+"))
        try {
            when (words[0]) {
                "wait" -> Thread.sleep((words[1].toDouble() * 1000).toLong())
                "stop" -> stop()
                else -> FutureTask { perform(text, words) }.also(tasks::put).get()
            }
        } catch (e: Exception) {
            out.println("[server] cannot run '$text': ${(e.cause ?: e).message}")
        }
    }

    private fun tickLoop() {
        var next = System.nanoTime()
        while (running) {
            try {
                playerList.players.forEach { it.stats.increment(PLAY_TIME, 1) }
                ServerTickEvents.END_SERVER_TICK.fire { it.onEndTick(this) }
            } catch (e: Exception) {
                LOGGER.error("Exception ticking the server", e)
            }
            next += TICK_NANOS
            while (true) {
                val left = next - System.nanoTime()
                if (left <= 0) break
                tasks.poll(left, TimeUnit.NANOSECONDS)?.run()
            }
        }
    }

    private fun perform(text: String, words: List<String>) {
        PLAYER_LINE.matchEntire(text)?.let { match ->
            val (complete, name, command) = match.destructured
            val source = player(name).createCommandSourceStack()
            if (complete.isEmpty()) {
                execute(source, command)
            } else {
                out.println("[$name] completion: ${dispatcher.complete(command, source).joinToString(", ")}")
            }
            return
        }
        when (words[0]) {
            "join" -> join(words[1], words.drop(2))
            "move" -> player(words[1]).let {
                it.teleportTo(level(words.getOrNull(5)) ?: it.level(), words[2].toDouble(), words[3].toDouble(), words[4].toDouble(), emptySet(), it.yRot, it.xRot, true)
            }
            "hurt" -> player(words[1]).let { player ->
                ServerLivingEntityEvents.AFTER_DAMAGE.fire { it.afterDamage(player, null, 1f, 1f, false) }
            }
            "kill" -> player(words[1]).let { player ->
                player.isDeadOrDying = true
                ServerLivingEntityEvents.AFTER_DEATH.fire { it.afterDeath(player, null) }
                player.respawn()
            }
            "leave" -> player(words[1]).let {
                it.connected = false
                playerList.players -= it
            }
            "setblock" -> (level(words.getOrNull(5)) ?: overworld())
                .setBlock(BlockPos(words[1].toInt(), words[2].toInt(), words[3].toInt()), BlockState.valueOf(words[4].uppercase()))
            else -> execute(createCommandSourceStack(), text.trim().removePrefix("/"))
        }
    }

    private fun join(name: String, options: List<String>) {
        check(playerList.getPlayerByName(name) == null) { "$name is already connected" }
        val player = ServerPlayer(this, name, if ("op" in options) 4 else 0, options.firstOrNull { it != "op" } ?: "en_us")
        playerList.players += player
        ServerPlayConnectionEvents.JOIN.fire { it.onPlayReady(ServerGamePacketListenerImpl(player), null, this) }
    }

    /** Runs [command] as the game does, telling the source what went wrong. */
    private fun execute(source: CommandSourceStack, command: String) {
        try {
            dispatcher.execute(command, source)
        } catch (e: CommandSyntaxException) {
            source.sendFailure(Component.literal(e.message.orEmpty()))
            val input = e.input?.takeIf { e.cursor >= 0 } ?: return
            // The typed text up to the error (its last 10 characters), the rest, then the marker.
            val at = minOf(input.length, e.cursor)
            val before = (if (at > 10) "..." else "") + input.substring(maxOf(0, at - 10), at)
            // The game also greys this text, underlines the rest in red and makes it suggest the
            // command when clicked; here it is plain.
            source.sendFailure(Component.literal(before + input.substring(at) + "<--[HERE]"))
        } catch (e: Exception) {
            LOGGER.error("Command exception: /{}", command, e)
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command"))
        }
    }

    private fun player(name: String) = playerList.getPlayerByName(name) ?: error("no player named $name")

    private fun level(id: String?): ServerLevel? = id?.let {
        getLevel(ResourceKey.create(Registries.DIMENSION, Identifier.parse(it))) ?: error("no dimension $it")
    }

    private companion object {
        init {
            // Before the first logger: the log shares the standard output with the messages.
            System.setProperty("org.slf4j.simpleLogger.logFile", "System.out")
            System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "info")
        }

        val LOGGER = LoggerFactory.getLogger("Minecraft")
        val PLAY_TIME = Stats.CUSTOM.get(Stats.PLAY_TIME)
        const val TICK_NANOS = 50_000_000L

        /** `<name>: /<command>`, or `complete <name>: /<partial command>`. */
        val PLAYER_LINE = Regex("""(complete )?(\w+): /(.*)""")
    }
}
