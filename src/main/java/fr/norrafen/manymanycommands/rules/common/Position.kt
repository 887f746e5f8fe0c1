package fr.norrafen.manymanycommands.rules.common

import kotlin.math.floor

/** A location in a dimension, with a facing given by yaw and pitch. */
data class Position(
    val dimension : String,
    val x : Double,
    val y : Double,
    val z : Double,
    val yaw : Float,
    val pitch : Float
) {
    /** The coordinates of the block the position lies in. */
    val blockX get() : Int = floor(x).toInt()
    /**
     * Floor is used rather than truncation: y = -0.5 lies in block -1, where toInt() alone gives
     * 0.
     */
    val blockY get() : Int = floor(y).toInt()
    val blockZ get() : Int = floor(z).toInt()
}
