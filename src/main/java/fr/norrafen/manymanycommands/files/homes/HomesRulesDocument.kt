/*
 * Binds the homes rules to the shared rules-document format, which serializes this class instead
 * of generated code.
 */
package fr.norrafen.manymanycommands.files.homes

import fr.norrafen.manymanycommands.files.ruleset.RulesDocument
import fr.norrafen.manymanycommands.files.ruleset.RulesDocumentSerializer
import fr.norrafen.manymanycommands.rules.homes.HomesRules
import fr.norrafen.manymanycommands.rules.ruleset.WrittenRules
import kotlinx.serialization.Serializable

/** Rules document for [HomesRules]; defaults to the shipped rules. */
@Serializable(with = HomesRulesDocument.Format::class)
class HomesRulesDocument(written: WrittenRules = HomesRules.shippedFile()) : RulesDocument(written) {
    /**
     * Hands the shared serializer the HomesRules definition and a constructor taking WrittenRules.
     */
    object Format : RulesDocumentSerializer<HomesRulesDocument>(HomesRules, ::HomesRulesDocument)
}
