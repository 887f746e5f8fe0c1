package fr.norrafen.manymanycommands.rules.warps

import fr.norrafen.manymanycommands.rules.message.Message

/** What a change did to the [Warps], and what to say about it. */
sealed interface WarpsChange {

    /** What the player is told. */
    val message: Message

    /** Nothing was changed. */
    data class Refused(override val message: Message) : WarpsChange

    /** The change went through; [warps] is the new state. */
    data class Applied(val warps: Warps, override val message: Message) : WarpsChange
}
