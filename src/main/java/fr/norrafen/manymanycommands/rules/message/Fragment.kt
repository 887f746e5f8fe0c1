package fr.norrafen.manymanycommands.rules.message

/**
 * A piece of text bound to its translation key: not a message of its own, but an argument of one
 * or the text of a finding.
 */
class Fragment(val key: String) {
    /** Binds the arguments to the text written for this fragment. */
    fun with(vararg arguments: Any): TranslatableText = TranslatableText(key, arguments.toList())
}
