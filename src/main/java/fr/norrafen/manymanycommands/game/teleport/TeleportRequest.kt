package fr.norrafen.manymanycommands.game.teleport

import fr.norrafen.manymanycommands.rules.message.Message
import fr.norrafen.manymanycommands.rules.ruleset.RuleValues
import fr.norrafen.manymanycommands.rules.ruleset.RulesTable

import net.minecraft.commands.CommandSourceStack
import net.minecraft.server.level.ServerPlayer

/**
 * A teleportation to carry out: who goes, where they arrive, the rules that
 * apply, what may refuse it and who hears how it ends.
 */
class TeleportRequest(
    val player: ServerPlayer,
    val source: CommandSourceStack,
    val table: RulesTable,
    val ruleSet: RuleValues,
    val arrival: Arrival,
    val familyRefusal: () -> Message? = { null },
    val quotaCharge: QuotaCharge? = null,
    val listener: TeleportListener = TeleportListener.NONE
)
