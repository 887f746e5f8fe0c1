package fr.norrafen.manymanycommands.rules.settings

/** Where permission checks are answered from — a global, startup-bound setting. */
enum class PermissionSourceSetting(val value: String) {

    /** The plugin's own permission handling. */
    INTERNAL("internal"),

    /** The server's permissions. */
    EXTERNAL("external");

    /**
     * Matching is exact and case-sensitive: "Internal" or " internal" gives null, which validation
     * reports as not allowed.
     */
    companion object {
        /** The setting bearing [value], or `null` for any other value. */
        fun of(value: String): PermissionSourceSetting? = entries.firstOrNull { it.value == value }
    }
}
