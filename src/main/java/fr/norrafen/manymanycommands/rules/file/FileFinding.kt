package fr.norrafen.manymanycommands.rules.file

import fr.norrafen.manymanycommands.rules.message.TranslatableText

/**
 * One problem found when checking a mod file, located when possible.
 */
data class FileFinding(
    val path: String?,
    val line: Int?,
    val text: TranslatableText,
)
