package fr.norrafen.manymanycommands.rules.message

/** What clicking a message does and what it shows when hovered. */
data class Interaction(val clickCommand: String? = null, val hover: TranslatableText? = null)
