package fr.norrafen.manymanycommands.rules.data

/**
 * No holdings at all: always empty.
 */
object NoHoldings : Holdings {
    /**
     * With these holdings an entry survives only while it carries a quota.
     */
    override val isEmpty = true
}
