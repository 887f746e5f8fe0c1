package fr.norrafen.manymanycommands.files.wild

import fr.norrafen.manymanycommands.files.ruleset.RulesDocument
import fr.norrafen.manymanycommands.files.ruleset.RulesDocumentSerializer
import fr.norrafen.manymanycommands.rules.ruleset.WrittenRules
import fr.norrafen.manymanycommands.rules.wild.WildRules
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * The file shape of the wild rules: a thin subclass of [RulesDocument] that
 * binds the family to [WildRules]. The shared behavior lives in [RulesDocument].
 */
@Serializable(with = WildRulesDocument.Format::class)
class WildRulesDocument(written: WrittenRules = WildRules.shippedFile()) : RulesDocument(written) {

    /**
     * Binds WildRules to this constructor, so decoding yields a WildRulesDocument. A document
     * built without written rules starts from WildRules.shippedFile().
     */
    object Format : RulesDocumentSerializer<WildRulesDocument>(WildRules, ::WildRulesDocument)
}
