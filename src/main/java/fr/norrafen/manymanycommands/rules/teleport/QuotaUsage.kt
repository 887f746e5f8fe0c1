package fr.norrafen.manymanycommands.rules.teleport

import fr.norrafen.manymanycommands.rules.ruleset.QuotaClock

/** Where one player stands against one quota's clock. */
data class QuotaUsage(val clock: QuotaClock, val windowStart: Long, val uses: Long)
