package fr.norrafen.manymanycommands.game.teleport

import fr.norrafen.manymanycommands.rules.ruleset.Quota
import net.minecraft.server.level.ServerPlayer

/** A [quota] of the given [family] charged to [holder]. */
class QuotaCharge(val holder: ServerPlayer, val family: String, val quota: Quota)
