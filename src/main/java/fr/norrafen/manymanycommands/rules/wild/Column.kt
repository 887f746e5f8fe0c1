package fr.norrafen.manymanycommands.rules.wild

/** A horizontal draw within the allowed area. */
data class Column(val x: Long, val z: Long)
