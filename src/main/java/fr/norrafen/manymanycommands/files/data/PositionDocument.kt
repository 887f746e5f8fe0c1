/*
 * Carries a position between its JSON form and WrittenPosition, copying the six fields one to one
 * in both directions; every field is nullable and defaults to null, so a missing key decodes to
 * null rather than failing.
 */
package fr.norrafen.manymanycommands.files.data

import fr.norrafen.manymanycommands.rules.data.WrittenPosition
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A position as written in a data file. */
@Serializable
data class PositionDocument(
    @SerialName("dimension") val dimension: String? = null,
    @SerialName("x") val x: Double? = null,
    @SerialName("y") val y: Double? = null,
    @SerialName("z") val z: Double? = null,
    @SerialName("yaw") val yaw: Float? = null,
    @SerialName("pitch") val pitch: Float? = null,
) {
    fun toWritten() = WrittenPosition(dimension, x, y, z, yaw, pitch)

    companion object {
        fun of(written: WrittenPosition) =
            PositionDocument(written.dimension, written.x, written.y, written.z, written.yaw, written.pitch)
    }
}
