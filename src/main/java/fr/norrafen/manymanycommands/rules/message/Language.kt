package fr.norrafen.manymanycommands.rules.message

/** One of the languages the plugin ships translations for. */
enum class Language(val fileName: String) {
    /**
     * File names are lowercase language_country codes, unlike the short configuration values.
     */
    FRENCH("fr_fr"), ENGLISH("en_us"),
}
