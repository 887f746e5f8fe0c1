package fr.norrafen.manymanycommands.rules.wild

import fr.norrafen.manymanycommands.rules.data.QuotaOnlyDataRules

/**
 * The random teleport keeps a single fact: how many times each player has used the
 * limited random. Timed random holds its window in memory.
 */
object WildDataRules : QuotaOnlyDataRules(WildRules.family)
