/*
 * Turns a Message into a Minecraft chat component in one of two ways. The player path builds
 * translatable components from a key, its catalog pattern and recursively converted arguments, so
 * the text can be shown in the client's language. The console path resolves everything to one
 * literal string on the server, because the console has no hover or click. It folds the hover into
 * the main text and spells choices out as text. Both paths take the message type's color through
 * formatting.
 */
package fr.norrafen.manymanycommands.game.message

import fr.norrafen.manymanycommands.files.message.TextCatalog
import fr.norrafen.manymanycommands.rules.common.CommonMessages
import fr.norrafen.manymanycommands.rules.message.Language
import fr.norrafen.manymanycommands.rules.message.Message
import fr.norrafen.manymanycommands.rules.message.MessageColor
import fr.norrafen.manymanycommands.rules.message.TranslatableText
import net.minecraft.ChatFormatting
import net.minecraft.network.chat.ClickEvent
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.HoverEvent
import net.minecraft.network.chat.MutableComponent

/**
 * Renders a [Message] into Minecraft components.
 *
 * For players the text is sent as a translation key plus arguments, with the
 * catalog pattern as fallback; the console gets the text resolved on the
 * server.
 */
class MessageComponents(private val texts: TextCatalog) {

    fun forPlayer(message: Message, language: Language): MutableComponent {
        val result = translatable(message.text, language)
            .withStyle(formatting(message.type.color))
        // The interaction's click command and hover apply to the whole message; the hover text is
        // translated in the same language.
        message.interaction?.let { interaction ->
            result.withStyle { style ->
                val clickable = interaction.clickCommand?.let {
                    style.withClickEvent(ClickEvent.RunCommand(it))
                } ?: style
                interaction.hover?.let {
                    clickable.withHoverEvent(HoverEvent.ShowText(translatable(it, language)))
                } ?: clickable
            }
        }
        // Each choice becomes its own clickable sibling after a space. Siblings inherit the
        // parent's color, but their own click event replaces the parent's.
        for (choice in message.choices) {
            result.append(" ")
            result.append(
                translatable(choice.label, language).withStyle { style ->
                    style.withClickEvent(ClickEvent.RunCommand(choice.clickCommand))
                }
            )
        }
        return result
    }

    /** The console has no client language: the text is resolved on the server. */
    fun forConsole(message: Message, language: Language): MutableComponent {
        var text: TranslatableText = message.text
        // Console output cannot hover, so the hover text is wrapped into the main text with
        // CONSOLE_DETAIL.
        message.interaction?.hover?.let { hover ->
            text = CommonMessages.CONSOLE_DETAIL.with(message.text, hover)
        }
        val choices = message.choices.joinToString("") { choice ->
            " " + texts.resolve(language, CommonMessages.CONSOLE_CHOICE.with(choice.label, choice.clickCommand))
        }
        return Component.literal(texts.resolve(language, text) + choices)
            .withStyle(formatting(message.type.color))
    }

    /**
     * Nested TranslatableText arguments become translatable components themselves; any other
     * argument is passed as its toString().
     */
    private fun translatable(text: TranslatableText, language: Language): MutableComponent =
        Component.translatableWithFallback(
            text.key,
            texts.pattern(language, text.key),
            *text.arguments.map { if (it is TranslatableText) translatable(it, language) else it.toString() }
                .toTypedArray()
        )

    /**
     * The when is exhaustive, so a new MessageColor entry needs a branch here to compile.
     */
    private fun formatting(color: MessageColor): ChatFormatting = when (color) {
        MessageColor.RED -> ChatFormatting.RED
        MessageColor.GREEN -> ChatFormatting.GREEN
        MessageColor.GOLD -> ChatFormatting.GOLD
    }
}
