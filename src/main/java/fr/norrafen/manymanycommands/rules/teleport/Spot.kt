package fr.norrafen.manymanycommands.rules.teleport

/** A spot in the world, in the mod's own terms. */
data class Spot(val dimension: String, val x: Double, val y: Double, val z: Double) {

	/** The squared straight-line distance to [other]. */
	fun distanceSquaredTo(other: Spot): Double {
		val dx = x - other.x
		val dy = y - other.y
		val dz = z - other.z
		// Left squared to avoid a square root; compare it against a squared radius.
		return dx * dx + dy * dy + dz * dz
	}
}
