package fr.norrafen.manymanycommands.rules.common

import java.util.Locale

/**
 * The names the module accepts, and the order in which a module lists them.
 */
object NameRules {
    /**
     * Whether a name is valid: 1 to 32 characters, each an ASCII letter of either case, a digit, an underscore
     * or a dash.
     */
    fun isName(name: String) : Boolean {
        // Explicit ASCII ranges, unlike isLetterOrDigit, reject accented and non-Latin letters.
        return name.length in 1..32 &&
            name.all { it in 'A'..'Z' || it in 'a'..'z' || it in '0'..'9' || it == '_' || it == '-' }
    }
    /**
     * Whether a name is valid and lowercase: 1 to 32 characters, each a lowercase ASCII letter, a digit, an
     * underscore or a dash.
     */
    fun isLowercaseName(name: String) : Boolean {
        // Any name this accepts also passes isName. Uppercase letters fail here but pass there.
        return name.length in 1..32 &&
            name.all { it in 'a'..'z' || it in '0'..'9' || it == '_' || it == '-' }
    }
    /**
     * The ordering a module lists names in: case-insensitive, with the case of the name as the tie-break.
     */
    val LISTING_ORDER: Comparator<String> = compareBy<String> { it.lowercase() }.thenBy { it }

}
