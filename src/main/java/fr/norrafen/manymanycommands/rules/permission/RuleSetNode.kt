package fr.norrafen.manymanycommands.rules.permission

/** The family and the set a rule-set node names. */
data class RuleSetNode(val family: String, val set: String)
