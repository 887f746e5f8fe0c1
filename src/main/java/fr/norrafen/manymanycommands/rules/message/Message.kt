package fr.norrafen.manymanycommands.rules.message

/**
 * A message to send.
 *
 * A message carries a key rather than a sentence: the sentence is looked up in the recipient's language.
 */
data class Message(
    val type: MessageType,
    val text: TranslatableText,
    val interaction: Interaction? = null,
    val choices: List<Choice> = emptyList(),
) {
    /** The translation key of the message's text. */
    val key: String get() = text.key

    /** Makes the message interactive: a [clickCommand] runs when clicked, and [hover] is shown when hovered. */
    fun interactive(clickCommand: String? = null, hover: TranslatableText? = null) =
        copy(interaction = Interaction(clickCommand = clickCommand, hover = hover))

    /** Sets the [choices] among which the message's recipient is asked to select. */
    fun withChoices(vararg choices: Choice) = copy(choices = choices.toList())
}
