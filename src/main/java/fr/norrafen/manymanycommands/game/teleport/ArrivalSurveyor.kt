package fr.norrafen.manymanycommands.game.teleport

import fr.norrafen.manymanycommands.rules.teleport.ArrivalRules
import fr.norrafen.manymanycommands.rules.teleport.ArrivalSurvey
import net.minecraft.core.BlockPos
import net.minecraft.server.level.ServerPlayer
import net.minecraft.tags.BlockTags
import net.minecraft.tags.FluidTags
import net.minecraft.world.entity.Pose
import net.minecraft.world.level.GameType

/**
 * Reads a destination's surroundings for the player about to arrive there.
 */
object ArrivalSurveyor {
    /** Shrinks the boxes so that merely touching a block does not count as overlapping it. */
    private const val CONTACT_MARGIN = 1.0e-7

    fun survey(player: ServerPlayer, destination: Location): ArrivalSurvey {
        val level = destination.level
        // Without the deflate, a player standing exactly on a floor top at y = 64.0 would count as
        // colliding with it.
        val lying = player.getDimensions(Pose.SWIMMING)
            .makeBoundingBox(destination.x, destination.y, destination.z).deflate(CONTACT_MARGIN)
        val standing = player.getDimensions(Pose.STANDING)
            .makeBoundingBox(destination.x, destination.y, destination.z).deflate(CONTACT_MARGIN)
        // This is the block containing the destination point. A depth of 0 means this block itself
        // gives support.
        val feet = BlockPos.containing(destination.x, destination.y, destination.z)
        // Stuck only if even the smallest (swimming) box collides.
        val inWall = !level.noBlockCollision(null, lying)
        // The taller standing box is used, so lava or fire at head height also counts.
        val hazard = BlockPos.betweenClosed(standing).any {
            level.getFluidState(it).`is`(FluidTags.LAVA) || level.getBlockState(it).`is`(BlockTags.FIRE)
        }
        // Depth of the first solid block or water at or below the feet, null if none within 3 blocks.
        val fall = (0..ArrivalRules.SUPPORT_DEPTH).firstOrNull { depth ->
            val under = feet.below(depth)
            // Any non-empty collision shape counts as support, including partial blocks. Water
            // also breaks a fall.
            !level.getBlockState(under).getCollisionShape(level, under).isEmpty ||
                level.getFluidState(under).`is`(FluidTags.WATER)
        }
        // A fall of 0 is support at the feet. Null means none was found down to SUPPORT_DEPTH.
        return ArrivalSurvey(inWall, hazard, fall)
    }

    /** Creative and spectator players are exempt. */
    fun isExempt(player: ServerPlayer): Boolean {
        val mode = player.gameMode.gameModeForPlayer
        return mode == GameType.CREATIVE || mode == GameType.SPECTATOR
    }
}
