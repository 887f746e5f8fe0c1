/*
 * Flags a whole number below min and passes it through unchanged as the value, ignoring the
 * inherited one.
 */
package fr.norrafen.manymanycommands.rules.ruleset

import fr.norrafen.manymanycommands.rules.common.CommonMessages
import fr.norrafen.manymanycommands.rules.file.FileFinding

/** A whole number no smaller than [min]. */
class IntegerRule(key: String, shipped: Long, val min: Long) :
    Rule<Long, Long>(key, shipped) {
    /**
     * With min 1, a written 0 gives one finding and 1 gives none.
     */
    override fun findings(path: String, written: Long): List<FileFinding> =
        if (written < min) listOf(notAllowed(path, written, CommonMessages.ALLOWED_AT_LEAST.with(min))) else emptyList()

    override fun value(written: Long, inherited: Long): Long = written

    override fun written(value: Long): Long = value
}
