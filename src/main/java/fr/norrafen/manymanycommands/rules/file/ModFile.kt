package fr.norrafen.manymanycommands.rules.file

/**
 * A file the mod loads itself.
 */
interface ModFile {
    /**
     * The name of this file.
     */
    val name: String

    /**
     * What keeps [isValid] false of the last [load], or null when it was applied.
     */
    val refusal: FileReading.Refused?

    /**
     * Whether the state loaded from the last [load] applied.
     */
    val isValid: Boolean
        get() = refusal == null

    /**
     * Read this file and apply the outcome.
     */
    fun load(): FileReading<*>
}
