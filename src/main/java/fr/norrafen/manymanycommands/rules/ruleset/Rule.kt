package fr.norrafen.manymanycommands.rules.ruleset

import fr.norrafen.manymanycommands.rules.common.CommonMessages
import fr.norrafen.manymanycommands.rules.file.FileFinding

/**
 * Binds a config key to a shipped value and validates one occurrence of it. [WRITTEN] is what the
 * file holds; [VALUE] is what the chain yields.
 */
sealed class Rule<WRITTEN, VALUE>(val key: String, val shipped: VALUE) {
    /** The findings for one occurrence [written]; empty when it is allowed. */
    abstract fun findings(path: String, written: WRITTEN): List<FileFinding>

    /** The accumulated value from this [written] and the [inherited] one. */
    abstract fun value(written: WRITTEN, inherited: VALUE): VALUE

    /** A [value] as the file holds it — what [shipped] yields. */
    abstract fun written(value: VALUE): WRITTEN

    /** The `writes` pair for this rule at a valid [written] — the bound [key] and the raw value. */
    fun writes(written: WRITTEN): Pair<String, Any?> = key to written

    override fun toString(): String = key

    // Read side: raw values are cast unchecked to this rule's types.
    internal fun shippedWritten(): WRITTEN = written(shipped)

    /**
     * Under erasure this cast checks nothing. A raw value of the wrong type fails later, where the
     * subclass uses it.
     */
    @Suppress("UNCHECKED_CAST")
    internal fun findingsOfRead(path: String, written: Any?): List<FileFinding> =
        findings(path, written as WRITTEN)

    /**
     * Both casts are unchecked, so inherited must come from this same rule's value.
     */
    @Suppress("UNCHECKED_CAST")
    internal fun valueOfRead(written: Any?, inherited: Any?): VALUE =
        value(written as WRITTEN, inherited as VALUE)
}

/** A finding for a key absent from the file ([CommonMessages.FINDING_MISSING_KEY]). */
internal fun missingKey(path: String, key: String) =
    FileFinding(path, line = null, text = CommonMessages.FINDING_MISSING_KEY.with(key))

/** A finding for a [value] the file offers that is not [allowed] ([CommonMessages.FINDING_NOT_ALLOWED]). */
internal fun notAllowed(path: String, value: Any, allowed: Any) =
    FileFinding(path, line = null, text = CommonMessages.FINDING_NOT_ALLOWED.with(value, allowed))
