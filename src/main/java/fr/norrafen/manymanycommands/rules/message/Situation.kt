package fr.norrafen.manymanycommands.rules.message

/**
 * A situation a message can be about, bound to its translation key.
 *
 * The key is not the situation but only its address in the translation file, the identity of the situation is the [Situation] instance itself.
 *
 * This is because two situations of the same group can carry the same text in several languages while still being a different thing.
 */
class Situation(
    val key: String,
    val type: MessageType,
) {
    /**
     * Binds the arguments to the message written for this situation.
     */
    fun with(vararg arguments: Any): Message =
        Message(type, TranslatableText(key, arguments.toList()))
}
