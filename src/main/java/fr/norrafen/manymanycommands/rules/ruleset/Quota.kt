package fr.norrafen.manymanycommands.rules.ruleset

/** A quota: `uses` per `periodSeconds` seconds against `clock`. */
data class Quota(val uses: Long, val periodSeconds: Long, val clock: QuotaClock = QuotaClock.REAL)
