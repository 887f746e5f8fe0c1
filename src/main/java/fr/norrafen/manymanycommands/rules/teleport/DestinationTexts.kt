package fr.norrafen.manymanycommands.rules.teleport

import fr.norrafen.manymanycommands.rules.message.Message
import fr.norrafen.manymanycommands.rules.message.TranslatableText

/**
 * The messages of the refusals [DestinationRefusals] decides between. Each one builds its text
 * only when that refusal is reported.
 */
class DestinationTexts(
    val departureForbidden: (String) -> Message,
    val dimensionMissing: (String) -> Message,
    val quotaReached: (uses: Long, wait: TranslatableText) -> Message,
)
