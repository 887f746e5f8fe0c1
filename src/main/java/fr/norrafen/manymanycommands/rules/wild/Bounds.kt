package fr.norrafen.manymanycommands.rules.wild

/**
 * The axis-aligned column rectangle searches sample from. Both ends of each
 * axis are inclusive.
 */
data class Bounds(val minX: Long, val maxX: Long, val minZ: Long, val maxZ: Long) {
    /**
     * Each axis is inclusive, so the rectangle is empty only when a min passes its max; equal ends
     * leave one column.
     */
    val isEmpty: Boolean get() = minX > maxX || minZ > maxZ

    /**
     * Inclusive ends add one per axis: x 0..9 and z 0..4 give 10 × 5 = 50 columns.
     */
    val area: Long get() = if (isEmpty) 0 else (maxX - minX + 1) * (maxZ - minZ + 1)

    /**
     * The part common to this rectangle and [other], or an empty one when they
     * overlap nowhere.
     */
    fun intersect(other: Bounds): Bounds = Bounds(
        maxOf(minX, other.minX), minOf(maxX, other.maxX),
        maxOf(minZ, other.minZ), minOf(maxZ, other.maxZ),
    )

    fun contains(column: Column): Boolean = column.x in minX..maxX && column.z in minZ..maxZ
}
