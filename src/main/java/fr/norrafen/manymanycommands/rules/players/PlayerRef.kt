package fr.norrafen.manymanycommands.rules.players

import java.util.UUID

/** A player, online or on record, by [id] and current [name]. */
data class PlayerRef(val id: UUID, val name: String)
