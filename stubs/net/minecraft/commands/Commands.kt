// Stand-in for Minecraft's command source, command builders and suggestion helper.
package net.minecraft.commands

import com.mojang.brigadier.arguments.ArgumentType
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.builder.RequiredArgumentBuilder
import com.mojang.brigadier.suggestion.Suggestions
import com.mojang.brigadier.suggestion.SuggestionsBuilder
import java.util.concurrent.CompletableFuture
import net.fabricmc.fabric.api.util.TriState
import net.minecraft.ChatFormatting
import net.minecraft.network.chat.Component
import net.minecraft.resources.Identifier
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.phys.Vec2
import net.minecraft.world.phys.Vec3

/** Who runs a command, and where: a player, or the console when [player] is null. */
class CommandSourceStack(
    val server: MinecraftServer,
    val player: ServerPlayer?,
    val level: ServerLevel,
    val position: Vec3,
    val rotation: Vec2,
    private val permissionLevel: Int,
) {
    fun permissions(): Int = permissionLevel

    /** No permission provider is installed: every node is left to its default. */
    fun checkPermission(identifier: Identifier) = TriState.DEFAULT

    /**
     * The broadcast flag is ignored here; when it is true, the game also tells the other
     * operators.
     */
    fun sendSuccess(message: () -> Component, broadcast: Boolean) = send(message())

    fun sendFailure(message: Component) = send(Component.literal("").append(message).withStyle(ChatFormatting.RED))

    private fun send(message: Component) {
        if (player != null) player.sendSystemMessage(message, false) else server.deliver("console", message, false)
    }
}

/** Passes the permission levels from [level] up. */
class PermissionCheck(private val level: Int) {
    fun check(permissions: Int) = permissions >= level
}

object Commands {
    val LEVEL_GAMEMASTERS = PermissionCheck(2)

    fun literal(name: String): LiteralArgumentBuilder<CommandSourceStack> = LiteralArgumentBuilder.literal(name)

    fun <T> argument(name: String, type: ArgumentType<T>): RequiredArgumentBuilder<CommandSourceStack, T> =
        RequiredArgumentBuilder.argument(name, type)
}

object SharedSuggestionProvider {
    /** The [values] that start with what is typed, ignoring case. */
    fun suggest(values: Iterable<String>, builder: SuggestionsBuilder): CompletableFuture<Suggestions> {
        // The game also matches right after any `_` in a value; here only the start counts.
        val typed = builder.remaining.lowercase()
        values.filter { it.lowercase().startsWith(typed) }.forEach { builder.suggest(it) }
        return builder.buildFuture()
    }
}
