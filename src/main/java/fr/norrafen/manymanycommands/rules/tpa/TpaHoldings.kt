package fr.norrafen.manymanycommands.rules.tpa

import fr.norrafen.manymanycommands.rules.data.Holdings

/** A player's TPA holdings: whether they have closed their requests. */
data class TpaHoldings(val requestsClosed: Boolean = false) : Holdings {
    /**
     * Open requests are the default, so only a player who closed them has anything to keep.
     */
    override val isEmpty: Boolean get() = !requestsClosed

    /** Closes open requests, opens closed ones. */
    fun toggled() = copy(requestsClosed = !requestsClosed)
}
