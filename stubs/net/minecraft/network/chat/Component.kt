// Stand-in for Minecraft's chat components: literal and translated text with a style and appended parts.
package net.minecraft.network.chat

import net.minecraft.ChatFormatting

interface Component {
    val style: Style
    val siblings: List<Component>

    /** The plain text with the appended parts; a translation shows its fallback filled with its arguments. */
    val string: String

    companion object {
        private val PLACEHOLDER = Regex("""%(?:(\d+)\$)?s|%%""")

        fun literal(text: String) = MutableComponent { text }

        /** Shown as a client without [key] shows it: [fallback] with `%s` and `%1$s` filled. */
        fun translatableWithFallback(key: String, fallback: String, vararg args: Any) = MutableComponent {
            var next = 0
            PLACEHOLDER.replace(fallback) { match ->
                if (match.value == "%%") return@replace "%"
                val index = match.groupValues[1].toIntOrNull()?.minus(1) ?: next++
                when (val argument = args.getOrNull(index)) {
                    null -> match.value
                    is Component -> argument.string
                    else -> argument.toString()
                }
            }
        }
    }
}

class MutableComponent internal constructor(private val contents: () -> String) : Component {
    override var style = Style.EMPTY
        private set
    override val siblings = mutableListOf<Component>()
    override val string: String get() = contents() + siblings.joinToString("") { it.string }

    fun withStyle(formatting: ChatFormatting): MutableComponent = withStyle { it.withColor(formatting) }

    fun withStyle(change: (Style) -> Style): MutableComponent = apply { style = change(style) }

    fun append(text: String): MutableComponent = append(Component.literal(text))

    fun append(component: Component): MutableComponent = apply { siblings += component }
}

data class Style(val color: ChatFormatting? = null, val clickEvent: ClickEvent? = null, val hoverEvent: HoverEvent? = null) {
    fun withColor(color: ChatFormatting) = copy(color = color)

    fun withClickEvent(event: ClickEvent) = copy(clickEvent = event)

    fun withHoverEvent(event: HoverEvent) = copy(hoverEvent = event)

    companion object {
        val EMPTY = Style()
    }
}

sealed interface ClickEvent {
    data class RunCommand(val command: String) : ClickEvent
}

sealed interface HoverEvent {
    data class ShowText(val value: Component) : HoverEvent
}
