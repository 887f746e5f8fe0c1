package fr.norrafen.manymanycommands.rules.message

/** One selectable option of a decision [Message]: its label, and the command that selects it when clicked. */
data class Choice(val label: TranslatableText, val clickCommand: String)
