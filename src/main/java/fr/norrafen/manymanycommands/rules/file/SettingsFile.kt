package fr.norrafen.manymanycommands.rules.file

/**
 * A non-core settings file: [ModFile] plus a remembered last-in-force value. When the file
 * is refused on reload, [inForce] is left untouched: "keep the last-in-force value; report
 * the refusal". The key contract: the applier reads [inForce], never the last [load] result.
 */
class SettingsFile<CONTENT>(
    override val name: String,
    shipped: CONTENT,
    private val read: () -> FileReading<CONTENT>,
) : ModFile {
    /** The live value, bootstrapped to the shipped default, updated ONLY when a reading applies. */
    var inForce: CONTENT = shipped
        private set

    /** The refusal found by the most recent [load], null when that reading applied. */
    override var refusal: FileReading.Refused? = null
        private set

    /**
     * Once set it never goes back to false, so later refusals cannot make isShippedInPlace true
     * again.
     */
    private var everApplied = false

    /** True while no reading has ever applied and the file is not valid, so the mod is running the in-code shipped fallback. */
    fun isShippedInPlace(): Boolean = !everApplied && !isValid

    override fun load(): FileReading<CONTENT> {
        // A refused reading touches only refusal, so inForce keeps the last applied content, or
        // the shipped value if nothing has applied yet.
        val reading = read()
        when (reading) {
            is FileReading.Applied -> {
                // inForce, refusal and everApplied change together, so an applied reading also
                // clears any earlier refusal.
                inForce = reading.content
                refusal = null
                everApplied = true
            }
            is FileReading.Refused -> refusal = reading
        }
        // The reading goes back to the caller so a refusal can be reported, while the applier
        // keeps reading inForce.
        return reading
    }
}
