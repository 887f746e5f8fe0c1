package fr.norrafen.manymanycommands.rules.file

/**
 * A [ModFile] whose content can be read and replaced programmatically.
 */
class DataFile<CONTENT : Any>(
    override val name: String,
    private val read: () -> FileReading<CONTENT>,
    private val write: (CONTENT) -> Unit,
) : ModFile {
    /**
     * Whether [load] applied [name]'s content.
     */
    val isAvailable: Boolean
        get() = content != null

    /**
     * The content of [name], or null when it is not [isAvailable].
     */
    var content: CONTENT? = null
        private set

    /**
     * What keeps [isValid] false of the last [load], or null when it was applied.
     */
    override var refusal: FileReading.Refused? = null
        private set

    /**
     * Read [name] and apply the outcome.
     */
    override fun load(): FileReading<CONTENT> = when (val reading = read()) {
        is FileReading.Applied -> {
            // Clearing the refusal here keeps isValid and isAvailable in agreement.
            content = reading.content
            refusal = null
            reading
        }
        is FileReading.Refused -> {
            // A refused load drops the previous content, so update is rejected until a later load
            // applies.
            content = null
            refusal = reading
            reading
        }
    }

    /**
     * Apply [content] to the live state and persist it to [name].
     *
     * @throws IllegalStateException when [isAvailable] is false
     */
    fun update(content: CONTENT) {
        check(isAvailable) { "Nothing is written to '$name' while it is unavailable" }
        // The live content is replaced before writing, so it already holds the new value if write
        // throws.
        this.content = content
        write(content)
    }
}
