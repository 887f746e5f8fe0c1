package fr.norrafen.manymanycommands.rules.mod

/**
 * A setting read out of the file,
 * and the only thing capable of telling which line is responsible,
 * not only that something is wrong.
 */
data class FileSetting(
    /**
     * The file.
     */
    val file: String,
    /**
     * The key, as it is written.
     */
    val key: String,
)
