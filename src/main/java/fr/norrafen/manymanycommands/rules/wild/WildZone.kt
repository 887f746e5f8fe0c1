package fr.norrafen.manymanycommands.rules.wild

import kotlin.math.abs
import kotlin.random.Random

/**
 * The square ring of columns whose Chebyshev distance from the centre lies
 * between [minDistance] and [maxDistance], both included.
 */
class WildZone(
    val centerX: Long,
    val centerZ: Long,
    val minDistance: Long,
    val maxDistance: Long,
) {
    init {
        // A minimal distance of 0 turns the ring into a full square, centre included.
        require(minDistance in 0..<maxDistance) {
            "The minimal distance $minDistance must be at least 0 and below the maximal distance $maxDistance"
        }
    }

    /**
     * The ring as non-overlapping strips that cover it exactly: full-width ones
     * on the south and north, shorter ones on the west and east. Empty strips
     * are dropped.
     */
    private val bands = listOf(
        Bounds(
            minX = centerX - maxDistance,
            maxX = centerX + maxDistance,
            minZ = centerZ + minDistance,
            maxZ = centerZ + maxDistance,
        ),
        Bounds(
            minX = centerX - maxDistance,
            maxX = centerX + maxDistance,
            minZ = centerZ - maxDistance,
            maxZ = centerZ - maxOf(minDistance, 1),
        ),
        Bounds(
            minX = centerX - maxDistance,
            maxX = centerX - minDistance,
            minZ = centerZ - minDistance + 1,
            maxZ = centerZ + minDistance - 1,
        ),
        Bounds(
            minX = centerX + minDistance,
            maxX = centerX + maxDistance,
            minZ = centerZ - minDistance + 1,
            maxZ = centerZ + minDistance - 1,
        ),
    ).filterNot(Bounds::isEmpty)

    operator fun contains(column: Column): Boolean {
        // Chebyshev distance, so the ring is square like its strips.
        val distance = maxOf(abs(column.x - centerX), abs(column.z - centerZ))
        return distance in minDistance..maxDistance
    }

    /** The non-empty parts of the ring inside [border]. */
    fun within(border: Bounds): List<Bounds> = bands.map { it.intersect(border) }.filterNot(Bounds::isEmpty)

    /**
     * Picks a column uniformly among those of the ring inside [border], or
     * null when there is none.
     */
    fun draw(border: Bounds, random: Random): Column? {
        // Shadows the full strips with their parts clipped to the border.
        val bands = within(border)
        if (bands.isEmpty()) return null

        // Weighting strips by area keeps every column equally likely: with areas 10 and 30, picks
        // 0 to 9 choose the first. The pick stays below the sum, so first always finds a strip.
        var pick = random.nextLong(bands.sumOf(Bounds::area))
        val band = bands.first { band ->
            pick -= band.area
            pick < 0
        }
        // Bounds are inclusive but nextLong excludes its upper end, hence the + 1.
        return Column(
            x = random.nextLong(band.minX, band.maxX + 1),
            z = random.nextLong(band.minZ, band.maxZ + 1),
        )
    }
}
