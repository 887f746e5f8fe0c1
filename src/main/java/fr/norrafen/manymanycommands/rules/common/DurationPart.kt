package fr.norrafen.manymanycommands.rules.common

import fr.norrafen.manymanycommands.rules.message.TranslatableText

/** One term of a duration: a [count] of [unit]s. */
data class DurationPart(val unit: DurationUnit, val count: Long) {

    /** The term as text, in whichever plural form the count needs. */
    fun text(): TranslatableText = if (count == 1L) unit.one.with(count) else unit.many.with(count)
}
