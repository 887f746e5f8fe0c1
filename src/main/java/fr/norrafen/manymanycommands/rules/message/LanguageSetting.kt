package fr.norrafen.manymanycommands.rules.message

/** The `language` configuration option. */
enum class LanguageSetting(val value: String) {
    /** Use the recipient's own language (the client's language; the machine's language for the console). */
    AUTO("auto"),
    FRENCH("fr"),
    ENGLISH("en"),
    ;

    /** The language a message for a player whose client uses [clientLanguage] is rendered in. */
    fun forPlayer(clientLanguage: String): Language = imposed() ?: clientLanguage.lowercase().let { language ->
        if (language.startsWith("fr_")) Language.FRENCH else Language.ENGLISH
    }

    /** The language a message for the console, whose system language is [machineLanguage], is rendered in. */
    fun forConsole(machineLanguage: String): Language = imposed() ?: if (machineLanguage.lowercase() == "fr") {
        // Only an exact "fr", in any case, selects French for the console. A regional form such as
        // "fr_ca" falls back to English.
        Language.FRENCH
    } else {
        Language.ENGLISH
    }

    /** The imposed language, or null when the recipient's own language applies. */
    private fun imposed(): Language? = when (this) {
        // AUTO defers to the recipient's language, and any other setting overrides it.
        AUTO -> null
        FRENCH -> Language.FRENCH
        ENGLISH -> Language.ENGLISH
    }

    companion object {
        /**
         * The match is exact and case-sensitive. An unknown value gives null.
         */
        fun of(value: String): LanguageSetting? = entries.find { it.value == value }
    }
}
