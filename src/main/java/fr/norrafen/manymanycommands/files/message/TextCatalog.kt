package fr.norrafen.manymanycommands.files.message

import fr.norrafen.manymanycommands.rules.message.Language
import fr.norrafen.manymanycommands.rules.message.TextPattern
import fr.norrafen.manymanycommands.rules.message.TranslatableText

import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/**
 * The rendered patterns of every supported language.
 *
 * Each language has its own file under `assets/manymanycommands/lang/`, flat keys mapping to patterns.
 *
 * A key whose pattern is missing renders the key itself.
 */
class TextCatalog private constructor(
    private val patterns: Map<Language, Map<String, String>>,
)
{
    /* ------------------------------------------------------------------------------ interface */

    /** The keys available for [language]. */
    fun keys(language: Language): Set<String> =
        patterns.getValue(language).keys

    /** The pattern behind [key], or the key itself when the language file does not have it. */
    fun pattern(language: Language, key: String): String =
        patterns.getValue(language)[key] ?: key

    /** [text] rendered in [language], with its arguments resolved the same way. */
    fun resolve(language: Language, text: TranslatableText): String =
        TextPattern.fill(pattern(language, text.key), text.arguments.map {
            // Nested translatable arguments are rendered recursively in the same language. Every
            // other argument uses its toString form.
            when (it)
            {
                is TranslatableText -> resolve(language, it)
                else -> it.toString()
            }
        })

    /**
     * load fills a map for every Language entry, so getValue in keys and pattern cannot miss on a
     * loaded catalog.
     */
    companion object
    {
        /** Reads every language file from the mod's resources. */
        fun load(): TextCatalog = TextCatalog(
            Language.entries.associateWith { read(it) },
        )

        private fun read(language: Language): Map<String, String>
        {
            val name = "assets/manymanycommands/lang/${language.fileName}.json"
            // A missing language file stops the whole load. A missing key inside a file only falls
            // back to the key itself.
            val content = TextCatalog::class.java.classLoader.getResourceAsStream(name)
                ?.use { it.readBytes().toString(Charsets.UTF_8) }
                ?: throw IllegalStateException("Language file missing from the mod: $name")
            // The file must be one flat JSON object of string values. Nested objects or non-string
            // values fail decoding.
            return Json.decodeFromString(MapSerializer(String.serializer(), String.serializer()), content)
        }
    }
}
