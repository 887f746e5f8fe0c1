package fr.norrafen.manymanycommands.commands.wild

import com.mojang.brigadier.Command
import com.mojang.brigadier.CommandDispatcher
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.context.CommandContext
import com.mojang.brigadier.exceptions.CommandSyntaxException
import fr.norrafen.manymanycommands.ModRuntime
import fr.norrafen.manymanycommands.game.teleport.Arrival
import fr.norrafen.manymanycommands.game.teleport.Location
import fr.norrafen.manymanycommands.game.teleport.TeleportListener
import fr.norrafen.manymanycommands.game.teleport.TeleportRequest
import fr.norrafen.manymanycommands.game.wild.SafePointSearcher
import fr.norrafen.manymanycommands.rules.back.BackSource
import fr.norrafen.manymanycommands.rules.common.CommonMessages
import fr.norrafen.manymanycommands.rules.common.DurationWording
import fr.norrafen.manymanycommands.rules.message.Message
import fr.norrafen.manymanycommands.rules.wild.WildMessages
import fr.norrafen.manymanycommands.rules.wild.WildNodes
import fr.norrafen.manymanycommands.rules.wild.WildRefusals
import fr.norrafen.manymanycommands.rules.wild.WildRules
import kotlin.random.Random
import net.minecraft.commands.CommandSourceStack
import net.minecraft.commands.Commands

/**
 * The `wild` command and its `rtp` alias. The base command sends the player to a safe point
 * searched in the configured zone; the timed variant reuses the timed window open in the
 * player's dimension, or opens one on the arrival point when none is open.
 */
class WildCommand(private val runtime: ModRuntime) {

    fun register(dispatcher: CommandDispatcher<CommandSourceStack>) {
        // Enabled and aliases are read only at registration, so changing them later does not add
        // or remove the command here.
        val startup = runtime.startupRules(WildRules).settings
        if (!startup.get(WildRules.enabled)) return
        dispatcher.register(tree(NAME))
        if (startup.get(WildRules.aliases)) dispatcher.register(tree(RTP_ALIAS))
    }

    /**
     * The root is visible to holders of any wild node; the base command checks its own node in
     * [individual], while the timed branch requires [WildNodes.TIMED].
     */
    private fun tree(name: String): LiteralArgumentBuilder<CommandSourceStack> =
        Commands.literal(name)
            .requires(runtime.rights.requires(*WildNodes.ALL.toTypedArray()))
            .executes { individual(it) }
            .then(
                Commands.literal(TIMED)
                    .requires(runtime.rights.requires(WildNodes.TIMED))
                    .executes { teleport(it, timed = true) },
            )

    /** Without the base node, the command answers as an unknown command. */
    private fun individual(context: CommandContext<CommandSourceStack>): Int {
        if (!runtime.rights.has(context.source, WildNodes.WILD)) {
            // Holders of only the timed node reach the root, so the bare command answers as if it
            // did not exist.
            throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand().create()
        }
        return teleport(context, timed = false)
    }

    /**
     * The point of arrival is searched only when the teleport executes; a timed window, when
     * one is opened, is opened on the point where the player lands.
     */
    private fun teleport(context: CommandContext<CommandSourceStack>, timed: Boolean): Int {
        val source = context.source
        val player = source.player ?: return refuse(source, CommonMessages.IN_GAME_ONLY.with())
        val worldData = runtime.worldData
        // A missing world data or wild entry counts as unavailable, like an explicit false.
        if (worldData?.wild?.isAvailable != true) return refuse(source, WildMessages.UNAVAILABLE.with())

        val rules = runtime.ruleSet(source, WildRules)
        val settings = runtime.rules(WildRules).settings
        // The charge may be null; the refusal check then receives a null quota.
        val charge = runtime.teleports.quotaCharge(source, player, WildRules, rules)
        val dimension = Location.of(player).dimension
        // Taken once, so the window lookup, the remaining time told on joining and the opening
        // time of a new window all use the command's instant, not the launch's.
        val now = runtime.clock.instant()

        /*
         * The timed variant reuses the position of the window currently open in the player's
         * dimension; without one, the point is searched and a window opens there at launch.
         */
        val window = if (timed) runtime.wildWindows.current(dimension, now) else null
        val arrival = if (window != null) {
            val location = Location.of(source.server, window.position)
                ?: error("A window opens in the dimension of the player, that the server carries")
            Arrival.At(location)
        } else {
            // The search runs only when the teleport executes, so a refused or cancelled request
            // never searches.
            Arrival.Searched {
                SafePointSearcher.search(player, SafePointSearcher.zone(source.server, settings), Random.Default)
            }
        }

        val request = TeleportRequest(
            player, source, WildRules, rules, arrival,
            familyRefusal = {
                WildRefusals.first(
                    rules,
                    dimension,
                    charge?.quota,
                    quotaWaitSeconds = { runtime.teleports.quotaWaitSeconds(charge) },
                )
            },
            quotaCharge = charge,
            listener = object : TeleportListener {
                override fun onLaunched(destination: Location) {
                    if (!timed) return
                    if (window != null) {
                        runtime.messenger.tell(player, WildMessages.TIMED_JOINED.with(DurationWording.text(window.remainingSeconds(now))))
                    } else {
                        // The duration comes from the current settings, so a changed window length
                        // applies to the next window opened.
                        val duration = settings.get(WildRules.timedWindow)
                        // The window is opened on the landing point, so later timed players in
                        // this dimension join where this one landed.
                        runtime.wildWindows.open(dimension, destination.toPosition(), now, duration)
                        runtime.messenger.tell(player, WildMessages.TIMED_OPENED.with(DurationWording.text(duration)))
                    }
                }

                override fun onArrived(from: Location, to: Location) {
                    // The departure point is recorded so a back command can return there.
                    runtime.recordReturn(player, BackSource.WILD, from)
                    // Reports the block coordinates of the arrival point.
                    val point = to.toPosition()
                    runtime.messenger.tell(
                        player,
                        WildMessages.ARRIVED.with(point.blockX, point.blockY, point.blockZ),
                    )
                }
            },
        )
        // A null result from launch counts as success; any other result makes the command return
        // 0.
        return if (runtime.teleports.launch(request) == null) Command.SINGLE_SUCCESS else 0
    }

    private fun refuse(source: CommandSourceStack, message: Message): Int {
        runtime.messenger.reply(source, message)
        return 0
    }

    companion object {
        const val NAME = "wild"
        const val RTP_ALIAS = "rtp"
        private const val TIMED = "timed"
    }
}
