package fr.norrafen.manymanycommands.rules.wild

import fr.norrafen.manymanycommands.rules.data.QuotaOnlyDataRules

object WildDataRules : QuotaOnlyDataRules(WildRules.family)
