package fr.norrafen.manymanycommands.files.back

import fr.norrafen.manymanycommands.files.ruleset.RulesDocument
import fr.norrafen.manymanycommands.files.ruleset.RulesDocumentSerializer
import fr.norrafen.manymanycommands.rules.back.BackRules
import fr.norrafen.manymanycommands.rules.ruleset.WrittenRules
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * A back rules file in its shape on disk, serialized through [Format]; by default it
 * holds the shipped rules.
 */
@Serializable(with = BackRulesDocument.Format::class)
class BackRulesDocument(written: WrittenRules = BackRules.shippedFile()) : RulesDocument(written) {
    /** The rules format: the back ruleset as its table, built back into this document. */
    object Format : RulesDocumentSerializer<BackRulesDocument>(BackRules, ::BackRulesDocument)
}
