package fr.norrafen.manymanycommands.rules.warps

import fr.norrafen.manymanycommands.rules.common.CommonMessages
import fr.norrafen.manymanycommands.rules.common.NameRules
import fr.norrafen.manymanycommands.rules.data.WrittenPosition
import fr.norrafen.manymanycommands.rules.file.FileFinding
import fr.norrafen.manymanycommands.rules.file.FindingPath
import fr.norrafen.manymanycommands.rules.ruleset.notAllowed

/** Représentation écrite d'un warp. Le nom reste la clé dans la map des warps. */
data class WrittenWarp(
    val position: WrittenPosition,
    val key: String?,
) {
    /**
     * Position findings come first; a null key is never reported, only a non-null key that is not
     * a lowercase name.
     */
    fun findings(path: String): List<FileFinding> = buildList {
        addAll(position.findings(path))
        // Une clé qui n'est pas un nom en minuscules est signalée.
        if (key != null && !NameRules.isLowercaseName(key)) add(notAllowed(FindingPath.property(path, KEY_KEY), key, CommonMessages.ALLOWED_LOWERCASE_NAME.with()))
    }

    /**
     * Copies key as written; the lowercase check lives only in findings().
     */
    fun value(): Warp = Warp(
        position = position.value(),
        key = key,
    )

    companion object {
        // Property name used in the finding path for the key.
        const val KEY_KEY = "key"

        fun of(warp: Warp): WrittenWarp = WrittenWarp(
            position = WrittenPosition.of(warp.position),
            key = warp.key,
        )
    }
}
