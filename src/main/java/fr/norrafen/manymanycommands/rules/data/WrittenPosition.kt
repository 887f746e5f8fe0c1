/*
 * Holds a position as read from a persistent-data file, with every field nullable so an incomplete
 * file can still be parsed. The expected order is to call findings first and call value only when
 * it returned nothing; value throws IllegalStateException on any null field or unrecognised
 * dimension. The key constants name the file properties that findings reports against, and of
 * builds the written form back from a Position.
 */
package fr.norrafen.manymanycommands.rules.data

import fr.norrafen.manymanycommands.rules.common.CommonMessages
import fr.norrafen.manymanycommands.rules.common.DimensionIds
import fr.norrafen.manymanycommands.rules.common.Position
import fr.norrafen.manymanycommands.rules.file.FileFinding
import fr.norrafen.manymanycommands.rules.file.FindingPath
import fr.norrafen.manymanycommands.rules.ruleset.missingKey
import fr.norrafen.manymanycommands.rules.ruleset.notAllowed

/** A position as written in the persistent-data files. */
data class WrittenPosition(
    val dimension: String?,
    val x: Double?,
    val y: Double?,
    val z: Double?,
    val yaw: Float?,
    val pitch: Float?,
) {
    fun findings(path: String): List<FileFinding> = buildList {
        when {
            // The branches exclude each other, so a missing dimension produces only a missing-key
            // finding, and DimensionIds.normalize runs only on a present value.
            dimension == null -> add(missingKey(path, DIMENSION_KEY))
            DimensionIds.normalize(dimension) == null -> add(
                notAllowed(
                    FindingPath.property(path, DIMENSION_KEY), dimension, CommonMessages.ALLOWED_DIMENSION.with(),
                ),
            )
        }
        // Each absent number adds its own finding, so a position lacking x and yaw yields two
        // missing-key findings under the same path.
        listOf(X_KEY to x, Y_KEY to y, Z_KEY to z, YAW_KEY to yaw, PITCH_KEY to pitch).forEach { (key, value) ->
            if (value == null) add(missingKey(path, key))
        }
    }

    /**
     * The dimension is stored in its normalized form, not as written in the file.
     */
    fun value(): Position = Position(
        dimension = DimensionIds.normalize(checkNotNull(dimension) { "Unvalidated position without '$DIMENSION_KEY'" })
            ?: error("Unvalidated dimension '$dimension'"),
        x = checkNotNull(x) { "Unvalidated position without '$X_KEY'" },
        y = checkNotNull(y) { "Unvalidated position without '$Y_KEY'" },
        z = checkNotNull(z) { "Unvalidated position without '$Z_KEY'" },
        yaw = checkNotNull(yaw) { "Unvalidated position without '$YAW_KEY'" },
        pitch = checkNotNull(pitch) { "Unvalidated position without '$PITCH_KEY'" },
    )

    companion object {
        fun of(position: Position) = WrittenPosition(
            dimension = position.dimension,
            x = position.x,
            y = position.y,
            z = position.z,
            yaw = position.yaw,
            pitch = position.pitch,
        )

        const val DIMENSION_KEY = "dimension"
        const val X_KEY = "x"
        const val Y_KEY = "y"
        const val Z_KEY = "z"
        const val YAW_KEY = "yaw"
        const val PITCH_KEY = "pitch"
    }
}
