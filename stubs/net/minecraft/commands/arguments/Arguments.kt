// Stand-in for Minecraft's player and dimension arguments.
package net.minecraft.commands.arguments

import com.mojang.brigadier.StringReader
import com.mojang.brigadier.arguments.ArgumentType
import com.mojang.brigadier.context.CommandContext
import com.mojang.brigadier.exceptions.CommandSyntaxException
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType
import net.minecraft.commands.CommandSourceStack
import net.minecraft.core.registries.Registries
import net.minecraft.resources.Identifier
import net.minecraft.resources.ResourceKey
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer

/** A player's name, `@a` or `@s`. */
class EntitySelector(private val text: String) {
    fun findPlayers(source: CommandSourceStack): List<ServerPlayer> = when (text) {
        "@a" -> source.server.playerList.players.toList()
        "@s" -> listOfNotNull(source.player)
        else -> listOfNotNull(source.server.playerList.getPlayerByName(text))
    }
}

object EntityArgument {
    fun players(): ArgumentType<EntitySelector> = object : ArgumentType<EntitySelector> {
        override fun parse(reader: StringReader) = EntitySelector(reader.readWord())
    }

    fun getPlayers(context: CommandContext<CommandSourceStack>, name: String): Collection<ServerPlayer> =
        context.getArgument(name, EntitySelector::class.java).findPlayers(context.source)
            .ifEmpty { throw CommandSyntaxException("No player was found") }
}

object DimensionArgument {
    /**
     * Unlike Minecraft, this stub does not suggest the server's dimensions while the player types.
     */
    fun dimension(): ArgumentType<Identifier> = object : ArgumentType<Identifier> {
        override fun parse(reader: StringReader): Identifier {
            val start = reader.cursor
            return Identifier.tryParse(reader.readWord()) ?: run {
                reader.cursor = start
                throw SimpleCommandExceptionType("Invalid ID").createWithContext(reader)
            }
        }
    }

    fun getDimension(context: CommandContext<CommandSourceStack>, name: String): ServerLevel {
        val id = context.getArgument(name, Identifier::class.java)
        return context.source.server.getLevel(ResourceKey.create(Registries.DIMENSION, id))
            ?: throw CommandSyntaxException("Unknown dimension '$id'")
    }
}
