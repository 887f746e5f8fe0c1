/*
 * Defines /back, which sends a player to their stored return point. The method checks for an
 * in-game player and an available back file, then loads the rule set and a possible quota charge.
 * ReturnRules.teleport then either refuses with a message or gives a target. A target becomes a
 * TeleportRequest whose listener, on arrival, saves the departure as a new BACK return point and
 * tells the player.
 */
package fr.norrafen.manymanycommands.commands.back

import com.mojang.brigadier.CommandDispatcher
import com.mojang.brigadier.context.CommandContext
import fr.norrafen.manymanycommands.ModRuntime
import fr.norrafen.manymanycommands.game.teleport.Arrival
import fr.norrafen.manymanycommands.game.teleport.Location
import fr.norrafen.manymanycommands.game.teleport.TeleportListener
import fr.norrafen.manymanycommands.game.teleport.TeleportRequest
import fr.norrafen.manymanycommands.rules.back.BackMessages
import fr.norrafen.manymanycommands.rules.back.BackNodes
import fr.norrafen.manymanycommands.rules.back.BackRules
import fr.norrafen.manymanycommands.rules.back.BackSource
import fr.norrafen.manymanycommands.rules.back.BackTeleport
import fr.norrafen.manymanycommands.rules.back.ReturnRules
import fr.norrafen.manymanycommands.rules.common.CommonMessages
import fr.norrafen.manymanycommands.rules.message.Message
import net.minecraft.commands.CommandSourceStack
import net.minecraft.commands.Commands

class BackCommand(
    private val runtime: ModRuntime
) {
    fun register(dispatcher: CommandDispatcher<CommandSourceStack>) {
        // The enabled flag comes from the startup rules at registration time; when it is false,
        // the command is never added to the dispatcher.
        if (!runtime.startupRules(BackRules).settings[BackRules.enabled]) return

        // Players without the BACK permission node cannot see or run the command.
        dispatcher.register(Commands.literal(NAME).requires(runtime.rights.requires(BackNodes.BACK)).executes(::back))
    }

    private fun back(context: CommandContext<CommandSourceStack>): Int {
        val source = context.source
        val player = source.player
            ?: return refuse(source, CommonMessages.IN_GAME_ONLY.with())
        val backFile = runtime.worldData?.back
            ?: return refuse(source, BackMessages.UNAVAILABLE.with())
        // An existing but unavailable back file gets the same refusal as a missing one.
        if (!backFile.isAvailable) return refuse(source, BackMessages.UNAVAILABLE.with())

        val ruleSet = runtime.ruleSet(source, BackRules)
        val server = source.server
        val charge = runtime.teleports.quotaCharge(source, player, BackRules, ruleSet)
        // The inputs are the last return point, the current dimension, the rules, a check that a
        // dimension resolves on this server, the quota if one is charged, and a lazily computed
        // quota wait.
        val outcome = ReturnRules.teleport(
            runtime.returns[player.uuid],
            Location.of(player).dimension,
            ruleSet,
            { Location.levelOf(server, it) != null },
            charge?.quota,
            { runtime.teleports.quotaWaitSeconds(charge) }
        )

        return when (outcome) {
            is BackTeleport.Refused -> refuse(source, outcome.message)

            is BackTeleport.Target -> {
                // A null result throws, because the dimension predicate given to ReturnRules was
                // meant to rule that case out.
                val destination = Location.of(server, outcome.position)
                    ?: error("The dimension of the return position was checked")
                val listener = object : TeleportListener {
                    override fun onArrived(from: Location, to: Location) {
                        // Saving the departure point as the new return makes a second /back go
                        // back to where the first one started.
                        runtime.recordReturn(player, BackSource.BACK, from)
                        runtime.messenger.tell(player, BackMessages.ARRIVED.with())
                    }
                }
                val request = TeleportRequest(
                    player = player,
                    source = source,
                    table = BackRules,
                    ruleSet = ruleSet,
                    arrival = Arrival.At(destination),
                    quotaCharge = charge,
                    listener = listener
                )

                // A non-null result from launch yields 0 and a null result yields 1.
                if (runtime.teleports.launch(request) != null) 0 else 1
            }
        }
    }

    /**
     * Every refusal replies to the source and returns 0 as the command result.
     */
    private fun refuse(source: CommandSourceStack, message: Message): Int {
        runtime.messenger.reply(source, message)
        return 0
    }

    internal companion object {
        const val NAME: String = "back"
    }
}
