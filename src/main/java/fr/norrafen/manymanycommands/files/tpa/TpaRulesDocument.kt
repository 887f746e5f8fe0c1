/*
 * Ties the TPA rules document to a serializer built from TpaRules and this class's constructor. A
 * document made without arguments starts from TpaRules.shippedFile().
 */
package fr.norrafen.manymanycommands.files.tpa

import fr.norrafen.manymanycommands.files.ruleset.RulesDocument
import fr.norrafen.manymanycommands.files.ruleset.RulesDocumentSerializer
import fr.norrafen.manymanycommands.rules.ruleset.WrittenRules
import fr.norrafen.manymanycommands.rules.tpa.TpaRules
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/** The TPA rules document; defaults to the shipped TPA rules file. */
@Serializable(with = TpaRulesDocument.Format::class)
class TpaRulesDocument(
    written: WrittenRules = TpaRules.shippedFile(),
) : RulesDocument(written) {

    /**
     * Passes TpaRules and a constructor reference that turns WrittenRules into a TpaRulesDocument.
     */
    object Format : RulesDocumentSerializer<TpaRulesDocument>(TpaRules, ::TpaRulesDocument)
}
