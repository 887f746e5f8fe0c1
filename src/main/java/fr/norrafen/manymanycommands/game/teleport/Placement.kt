package fr.norrafen.manymanycommands.game.teleport

import com.mojang.brigadier.builder.ArgumentBuilder
import com.mojang.brigadier.context.CommandContext
import net.minecraft.commands.CommandSourceStack
import net.minecraft.commands.Commands
import net.minecraft.commands.arguments.DimensionArgument
import net.minecraft.commands.arguments.coordinates.RotationArgument
import net.minecraft.commands.arguments.coordinates.Vec3Argument
import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.phys.Vec2
import net.minecraft.world.phys.Vec3

/**
 * The `<pos> [rotation [dimension]]` command suffix: the destination it names, falling back
 * to the actor's own place per component.
 */
object Placement {
    /**
     * These names are shared by attach and resolve, so an argument's registered name and its
     * lookup always agree.
     */
    const val POS = "pos"
    const val ROTATION = "rotation"
    const val DIMENSION = "dimension"

    /** Attach the shared placement suffix under [parent], handing the outcome to [command]. */
    fun <BUILDER : ArgumentBuilder<CommandSourceStack, BUILDER>> attach(
        parent: BUILDER,
        command: (CommandContext<CommandSourceStack>, Given) -> Int,
    ): BUILDER =
        parent.executes { command(it, Given()) }.then(
            Commands.argument(POS, Vec3Argument.vec3()).executes {
                command(it, Given(pos = true))
            }.then(
                Commands.argument(ROTATION, RotationArgument.rotation()).executes {
                    // Each deeper node implies the earlier ones: rotation is reachable only after
                    // pos, and dimension only after rotation.
                    command(it, Given(pos = true, rotation = true))
                }.then(
                    Commands.argument(DIMENSION, DimensionArgument.dimension()).executes {
                        command(it, Given(pos = true, rotation = true, dimension = true))
                    },
                ),
            ),
        )

    /** The destination a suffix names over [context]: every component it gave, the rest from the actor. */
    fun resolve(context: CommandContext<CommandSourceStack>, given: Given): Location {
        val source = context.source
        val level =
            if (given.dimension) DimensionArgument.getDimension(context, DIMENSION) else source.level

        // A rotation Vec2 holds pitch in x and yaw in y.
        val position = if (given.pos) Vec3Argument.getVec3(context, POS) else source.position
        val rotation =
            if (given.rotation) {
                // A relative rotation such as "~ ~10" is resolved against the actor's current
                // facing.
                RotationArgument.getRotation(context, ROTATION).getRotation(source)
            } else {
                source.rotation
            }
        // Yaw (y) is passed before pitch (x), the reverse of the Vec2's order.
        return Location(level, position.x, position.y, position.z, rotation.y, rotation.x)
    }

    /** Whether [location] lies inside its level's world border and build height. */
    fun isWithinWorld(location: Location): Boolean {
        val level = location.level
        // The border bounds only x and z. Height is checked on the containing block, so y = 3.7 is
        // checked as block y 3.
        return level.worldBorder.isWithinBounds(location.x, location.z) &&
            !level.isOutsideBuildHeight(BlockPos.containing(location.x, location.y, location.z))
    }

    /** Which components of the placement suffix the command gave. */
    data class Given(
        val pos: Boolean = false,
        val rotation: Boolean = false,
        val dimension: Boolean = false,
    )
}
