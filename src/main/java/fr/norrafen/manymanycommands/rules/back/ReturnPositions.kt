/*
 * Return positions live only in this map, so they are lost whenever the instance is.
 */
package fr.norrafen.manymanycommands.rules.back

import fr.norrafen.manymanycommands.rules.common.Position

import java.util.HashMap
import java.util.UUID

/**
 * Each player's return position, kept in memory only.
 */
class ReturnPositions {
    /**
     * One entry per player; record replaces any earlier one.
     */
    private val positions = HashMap<UUID, Position>()

    /**
     * Null means no position was recorded.
     */
    operator fun get(player: UUID): Position? = positions[player]

    fun record(player: UUID, position: Position) {
        positions[player] = position
    }
}
