/*
 * Connects the mod to Fabric. When commands are registered, it reuses or creates one shared
 * ModRuntime. It opens that runtime's world folder when a server starts and discards the runtime
 * once the server stops. Player joins, server ticks, damage and deaths are forwarded to the
 * runtime. These event handlers do nothing while the runtime is null. The runtime sits in the
 * companion object so every command and handler sees the same instance, and serverRunning decides
 * whether a later registration reuses it.
 */
package fr.norrafen.manymanycommands

import fr.norrafen.manymanycommands.commands.ModCommands
import fr.norrafen.manymanycommands.game.teleport.Location
import fr.norrafen.manymanycommands.rules.back.BackSource
import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.level.storage.LevelResource
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class ManyManyCommands : ModInitializer {
    override fun onInitialize() {
        val version = FabricLoader.getInstance()
            .getModContainer(MOD_ID)
            .orElseThrow()
            .metadata
            .version
            .friendlyString
        LOGGER.info("ManyManyCommands {} loaded", version)

        CommandRegistrationCallback.EVENT.register { dispatcher, _, _ ->
            val runtime = runtimeForRegistration(version)
            ModCommands.register(dispatcher, runtime)
        }

        ServerLifecycleEvents.SERVER_STARTING.register { server ->
            serverRunning = true

            // This opens world data only if a runtime already exists; the data folder is the world
            // root plus MOD_ID, normalized.
            runtime?.openWorld(server.getWorldPath(LevelResource.ROOT).resolve(MOD_ID).normalize())
        }
        ServerLifecycleEvents.SERVER_STOPPED.register {
            serverRunning = false
            // Clearing the runtime makes the next registration call ModRuntime.start again.
            runtime = null
        }

        ServerPlayConnectionEvents.JOIN.register { handler, _, _ ->
            runtime?.run {
                recordJoin(handler.player.uuid, handler.player.scoreboardName)
                greet(handler.player)
            }
        }

        ServerTickEvents.END_SERVER_TICK.register { server ->
            runtime?.run {
                teleports.tick()
                tickRequests(server)
            }
        }

        ServerLivingEntityEvents.AFTER_DAMAGE.register { entity, _, baseDamageTaken, _, blocked ->
            if (baseDamageTaken > 0.0f && !blocked) onPlayerHurt(entity)
        }
        ServerLivingEntityEvents.AFTER_DEATH.register { entity, _ ->
            (entity as? ServerPlayer)?.let(::onPlayerDied)
        }
    }

    private fun onPlayerHurt(entity: LivingEntity) {
        if (entity is ServerPlayer) runtime?.teleports?.onDamaged(entity)
    }

    private fun onPlayerDied(player: ServerPlayer) {
        val runtime = runtime ?: return
        // A death is reported as damage first, and then the player's position is saved as a DEATH
        // return point.
        runtime.teleports.onDamaged(player)
        runtime.recordReturn(player, BackSource.DEATH, Location.of(player))
    }

    // Reuses the running server's runtime; otherwise starts a fresh one from the config directory.
    private fun runtimeForRegistration(version: String): ModRuntime {
        runtime?.takeIf { serverRunning }?.let { return it }

        // The config lives in the config directory under MOD_ID, and the new runtime is stored so
        // that later events and registrations find it.
        return ModRuntime.start(FabricLoader.getInstance().configDir.resolve(MOD_ID), version).also { runtime = it }
    }

    internal companion object {
        val LOGGER: Logger = LoggerFactory.getLogger(MOD_ID)

        /**
         * Volatile makes a write from one thread visible to reads on other threads; only this
         * class can replace the value.
         */
        @Volatile
        var runtime: ModRuntime? = null
            private set

        @Volatile
        private var serverRunning = false
    }
}
