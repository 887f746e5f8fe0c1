package fr.norrafen.manymanycommands.rules.ruleset

/**
 * The clock a quota runs on.
 */
enum class QuotaClock(val value: String) {
    REAL("real"),
    PLAYTIME("playtime"),
    ;

    /**
     * Matches the exact stored string, so any other spelling or casing gives null.
     */
    companion object {
        /** The clock for a raw value, or null when it is not one of the clocks' values. */
        fun of(value: String): QuotaClock? = entries.firstOrNull { it.value == value }
    }
}
