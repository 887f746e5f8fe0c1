/*
 * Gives WarpsRules its own serializable rules document: the Format object supplies the shared
 * RulesDocumentSerializer with the warps rules and this constructor, and a document built without
 * arguments holds the shipped rules.
 */
package fr.norrafen.manymanycommands.files.warps

import fr.norrafen.manymanycommands.files.ruleset.RulesDocument
import fr.norrafen.manymanycommands.files.ruleset.RulesDocumentSerializer
import fr.norrafen.manymanycommands.rules.ruleset.WrittenRules
import fr.norrafen.manymanycommands.rules.warps.WarpsRules
import kotlinx.serialization.Serializable

/** Rules document for [WarpsRules]; defaults to the shipped rules. */
@Serializable(with = WarpsRulesDocument.Format::class)
class WarpsRulesDocument(written: WrittenRules = WarpsRules.shippedFile()) : RulesDocument(written) {
    object Format : RulesDocumentSerializer<WarpsRulesDocument>(WarpsRules, ::WarpsRulesDocument)
}
