package fr.norrafen.manymanycommands.rules.back

import fr.norrafen.manymanycommands.rules.data.QuotaOnlyDataRules

/** Stored data for /back: only its quota. */
object BackDataRules : QuotaOnlyDataRules(BackRules.family)
