package fr.norrafen.manymanycommands.rules.file

/**
 * What a [ModFile] read produced: a content or the reasons it was refused.
 */
sealed interface FileReading<out CONTENT> {
    /**
     * The validated, applied content.
     */
    data class Applied<CONTENT>(
        val content: CONTENT,
    ) : FileReading<CONTENT>

    /**
     * Why validation failed, nothing applied.
     */
    data class Refused(
        val findings: List<FileFinding>,
    ) : FileReading<Nothing>
}
