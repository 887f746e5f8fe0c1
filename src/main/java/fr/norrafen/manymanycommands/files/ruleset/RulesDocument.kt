package fr.norrafen.manymanycommands.files.ruleset

import fr.norrafen.manymanycommands.rules.ruleset.WrittenRules

/**
 * A whole ruleset document, holding its [WrittenRules]; read and written by a
 * [RulesDocumentSerializer].
 */
abstract class RulesDocument(val written: WrittenRules)
