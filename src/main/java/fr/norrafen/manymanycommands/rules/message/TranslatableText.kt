package fr.norrafen.manymanycommands.rules.message

/**
 * A translation key together with the arguments of its translation.
 */
data class TranslatableText(
    /** The translation key, declared by a [MessageFamily]. */
    val key: String,
    /**
     * The arguments slotted into the translation.
     */
    val arguments: List<Any> = emptyList(),
)
