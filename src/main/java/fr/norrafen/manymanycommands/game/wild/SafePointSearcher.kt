/*
 * Picks a random landing spot for a wild teleport. zone centres a WildZone on the overworld's
 * respawn position, with the distance limits taken from the rule set. search works in the player's
 * own level. It first checks that the zone overlaps that level's world border. Then, up to
 * SafePointRules.TRIES times, it draws a column, stands on its surface, surveys the spot and lets
 * SafePointRules judge it. It returns the first safe spot, or a refusal once all tries fail. The
 * object keeps no state between calls.
 */
package fr.norrafen.manymanycommands.game.wild

import fr.norrafen.manymanycommands.game.teleport.ArrivalSurveyor
import fr.norrafen.manymanycommands.game.teleport.Location
import fr.norrafen.manymanycommands.game.teleport.SearchOutcome
import fr.norrafen.manymanycommands.rules.ruleset.RuleValues
import fr.norrafen.manymanycommands.rules.wild.Bounds
import fr.norrafen.manymanycommands.rules.wild.Column
import fr.norrafen.manymanycommands.rules.wild.SafePointRules
import fr.norrafen.manymanycommands.rules.wild.SurfaceSurvey
import fr.norrafen.manymanycommands.rules.wild.WildMessages
import fr.norrafen.manymanycommands.rules.wild.WildRules
import fr.norrafen.manymanycommands.rules.wild.WildZone

import kotlin.random.Random
import kotlin.math.ceil

import net.minecraft.core.BlockPos
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.tags.FluidTags
import net.minecraft.world.level.levelgen.Heightmap

/**
 * Draws random surface points in a wild zone until one that [SafePointRules]
 * call safe turns up.
 */
object SafePointSearcher {
    fun zone(server: MinecraftServer, settings: RuleValues): WildZone {
        // The overworld is used whatever dimension the player is in, while the border used by
        // search is the player's own.
        val origin = server.overworld().respawnData.pos()
        return WildZone(
            origin.x.toLong(), origin.z.toLong(),
            settings.get(WildRules.minDistance),
            settings.get(WildRules.maxDistance)
        )
    }

    /**
     * The border as the range of columns whose centres lie inside it.
     */
    fun border(level: ServerLevel): Bounds {
        val border = level.worldBorder
        return Bounds(
            lowest(border.minX), highest(border.maxX),
            lowest(border.minZ), highest(border.maxZ)
        )
    }

    fun search(
        player: ServerPlayer,
        zone: WildZone,
        random: Random
    ): SearchOutcome {
        val level = player.level()
        val border = border(level)
        // Refusing here, before any draw, is what lets the draw below treat a null column as
        // impossible.
        if (zone.within(border).isEmpty()) return SearchOutcome.Refused(WildMessages.BORDER_TOO_NARROW.with())
        repeat(SafePointRules.TRIES) {
            val column = zone.draw(border, random) ?: error("A zone that the border lets something of has a column to draw")
            val location = surface(player, level, column)
            if (SafePointRules.isSafe(survey(player, location))) return SearchOutcome.Found(location)
        }
        return SearchOutcome.Refused(WildMessages.NO_SAFE_POINT.with())
    }

    /**
     * Loads the column's chunk and stands on its highest motion-blocking
     * block, leaves left out, keeping the player's rotation.
     */
    private fun surface(player: ServerPlayer, level: ServerLevel, column: Column): Location {
        val x = column.x.toInt()
        val z = column.z.toInt()
        // Loading the chunk first means the heightmap and block reads below see a generated chunk;
        // shr floors negative coordinates, so x = -17 lies in chunk -2.
        level.getChunk(x shr 4, z shr 4)
        // This is the y just above the highest motion-blocking block, so the player's feet go in
        // that cell.
        val top = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z)
        // Adding 0.5 centres the player on the block.
        return Location(level, x + 0.5, top.toDouble(), z + 0.5, player.yRot, player.xRot)
    }

    /**
     * Describes the landing spot for the rules: height, solid dry ground,
     * water at feet or below, and the arrival itself.
     */
    private fun survey(player: ServerPlayer, location: Location): SurfaceSurvey {
        val level = location.level
        val feet = BlockPos.containing(location.x, location.y, location.z)
        val below = feet.below()
        // Three checks are made: the feet are below the level's logical height, the block
        // underneath has a collision shape and holds no fluid, and water is at the feet or just
        // below.
        return SurfaceSurvey(
            feet.y < level.logicalHeight,
            !level.getBlockState(below).getCollisionShape(level, below).isEmpty
                && level.getFluidState(below).isEmpty,
            level.getFluidState(feet).`is`(FluidTags.WATER)
                || level.getFluidState(below).`is`(FluidTags.WATER),
            ArrivalSurveyor.survey(player, location)
        )
    }

    /**
     * Returns the first column whose centre (x + 0.5) is at or past the bound; for -10.3 that is
     * ceil(-10.8) = -10, whose centre -9.5 is inside, while -11 at -10.5 is not.
     */
    private fun lowest(bound: Double) = (ceil(bound - 0.5)).toLong()

    /**
     * Returns the last column whose centre is strictly below the bound; for 10.5 that is 10 - 1 =
     * 9, so a centre lying exactly on the max edge is left out.
     */
    private fun highest(bound: Double) = (ceil(bound - 0.5)).toLong() - 1
}
