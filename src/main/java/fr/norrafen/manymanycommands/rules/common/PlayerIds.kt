package fr.norrafen.manymanycommands.rules.common

import java.util.UUID

/** The spelling of player ids in the files. */
object PlayerIds {
    /** The UUID [id] spells in its canonical form, or null for any other text. */
    fun parse(id: String): UUID? =
        runCatching { UUID.fromString(id) }.getOrNull()?.takeIf { it.toString() == id }
}
