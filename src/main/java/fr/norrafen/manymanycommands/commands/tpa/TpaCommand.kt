/*
 * Registers and runs the player teleport-request commands, turning each Brigadier literal into a
 * handler that first checks for an in-game player and for the tpa world data. Request state lives
 * in runtime.requests, which sends, answers, consumes and cancels requests, while this class
 * resolves players and tells them the outcome through runtime.messenger. An accepted request
 * becomes a TeleportRequest launched through runtime.teleports, and its listener records the /back
 * point on arrival. The reception toggle writes per-player holdings into the tpa data file, and
 * send reads that same file to decide whether a recipient is closed. Handlers return 1 when they
 * act and 0 through refuse, or when a launch is refused.
 */
package fr.norrafen.manymanycommands.commands.tpa

import com.mojang.brigadier.CommandDispatcher
import com.mojang.brigadier.arguments.StringArgumentType
import com.mojang.brigadier.builder.RequiredArgumentBuilder
import com.mojang.brigadier.context.CommandContext
import fr.norrafen.manymanycommands.ModRuntime
import fr.norrafen.manymanycommands.game.teleport.Arrival
import fr.norrafen.manymanycommands.game.teleport.Location
import fr.norrafen.manymanycommands.game.teleport.TeleportListener
import fr.norrafen.manymanycommands.game.teleport.TeleportRequest
import fr.norrafen.manymanycommands.rules.back.BackSource
import fr.norrafen.manymanycommands.rules.common.CommonMessages
import fr.norrafen.manymanycommands.rules.data.PlayerEntry
import fr.norrafen.manymanycommands.rules.message.Message
import fr.norrafen.manymanycommands.rules.permission.PermissionNode
import fr.norrafen.manymanycommands.rules.teleport.CancellationCause
import fr.norrafen.manymanycommands.rules.tpa.RequestKind
import fr.norrafen.manymanycommands.rules.tpa.TpaAnswer
import fr.norrafen.manymanycommands.rules.tpa.TpaHoldings
import fr.norrafen.manymanycommands.rules.tpa.TpaJourney
import fr.norrafen.manymanycommands.rules.tpa.TpaMessages
import fr.norrafen.manymanycommands.rules.tpa.TpaNodes
import fr.norrafen.manymanycommands.rules.tpa.TpaRequest
import fr.norrafen.manymanycommands.rules.tpa.TpaRules
import fr.norrafen.manymanycommands.rules.tpa.TpaSending
import java.util.UUID
import java.util.function.Predicate
import net.minecraft.commands.CommandSourceStack
import net.minecraft.commands.Commands
import net.minecraft.commands.SharedSuggestionProvider
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer

/**
 * The /tpa family: /tpa, /tpahere, /tpaaccept, /tpadeny, /tpacancel and /tpatoggle,
 * each behind its own permission node.
 */
internal class TpaCommand(private val runtime: ModRuntime) {
    /**
     * Registers the six commands, or none when the module is disabled in the startup rules.
     */
    fun register(dispatcher: CommandDispatcher<CommandSourceStack>) {
        // The enabled setting is read from the startup rules, so when it is false the labels are
        // never registered rather than refused at run time.
        if (!runtime.startupRules(TpaRules).settings[TpaRules.enabled]) return

        dispatcher.register(
            Commands.literal(TPA)
                .requires(requires(TpaNodes.TPA))
                .then(connectedPlayer().executes { send(it, RequestKind.TPA) }),
        )

        dispatcher.register(
            Commands.literal(TPAHERE)
                .requires(requires(TpaNodes.TPAHERE))
                .then(connectedPlayer().executes { send(it, RequestKind.TPAHERE) }),
        )

        dispatcher.register(
            Commands.literal(TPAACCEPT)
                .requires(requires(TpaNodes.TPAACCEPT))
                // Bare /tpaaccept answers without naming the requester
                .executes { accept(it, null) }
                .then(requester().executes { accept(it, name(it)) }),
        )

        dispatcher.register(
            Commands.literal(TPADENY)
                .requires(requires(TpaNodes.TPADENY))
                .executes { deny(it, null) }
                .then(requester().executes { deny(it, name(it)) }),
        )

        dispatcher.register(
            Commands.literal(TPACANCEL)
                .requires(requires(TpaNodes.TPACANCEL))
                .executes { cancel(it) },
        )

        dispatcher.register(
            Commands.literal(TPATOGGLE)
                .requires(requires(TpaNodes.TPATOGGLE))
                .executes { toggle(it) },
        )
    }

    /**
     * Each literal's requires predicate comes from runtime.rights, so with Brigadier a source
     * failing it neither runs nor is offered the command.
     */
    private fun requires(node: PermissionNode): Predicate<CommandSourceStack> = runtime.rights.requires(node)

    /** The player parameter of /tpa and /tpahere, completed with the connected players. */
    private fun connectedPlayer(): RequiredArgumentBuilder<CommandSourceStack, String> =
        Commands.argument(PLAYER_ARGUMENT, StringArgumentType.word())
            .suggests { context, builder ->
                SharedSuggestionProvider.suggest(
                    context.source.server.playerList.players.map { it.scoreboardName },
                    builder,
                )
            }

    /**
     * The name of a requester, with completion proposing the connected players who sent a
     * pending request.
     */
    private fun requester(): RequiredArgumentBuilder<CommandSourceStack, String> =
        Commands.argument(PLAYER_ARGUMENT, StringArgumentType.word())
            .suggests { context, builder ->
                val recipient = context.source.player
                // A console source has no player, so pending stays null and no names are
                // suggested.
                val pending = recipient?.let { runtime.requests.received(it.uuid) }
                // Requesters who are no longer online give null from nameOf and are dropped by
                // mapNotNull.
                val names = pending?.mapNotNull { context.source.server.nameOf(it.requester) } ?: emptyList()
                SharedSuggestionProvider.suggest(names, builder)
            }

    // == Requesting ==

    private fun send(context: CommandContext<CommandSourceStack>, kind: RequestKind): Int {
        val source = context.source
        // Console sources are refused because every request is tied to the sending player's uuid.
        val player = source.player ?: return refuse(source, CommonMessages.IN_GAME_ONLY.with())

        // Availability check
        val file = runtime.worldData?.tpa ?: return refuse(source, TpaMessages.UNAVAILABLE.with())
        // Both the tpa file and its loaded content must be present, since the recipient's closed
        // state is read from that content.
        val data = file.content ?: return refuse(source, TpaMessages.UNAVAILABLE.with())
        val named = StringArgumentType.getString(context, PLAYER_ARGUMENT)

        val rules = runtime.ruleSet(source, TpaRules)
        // The lookup covers connected players only. An offline or misspelled name gives null, and
        // the typed name is still passed on so that a refusal can quote it.
        val recipient = source.server.connected(named)
        // The quota charge is resolved for the sender and may be null. In that case no quota is
        // passed, and the wait lambda is only run when send asks for it.
        val charge = runtime.teleports.quotaCharge(source, player, TpaRules, rules)
        // Reception is the toggle: a player with no holdings is open by default
        val closed = recipient
            ?.let { data[it.uuid] }?.holdings
            ?.requestsClosed ?: false

        // runtime.requests.send decides the outcome from the kind, the closed flag, the live
        // settings, the quota and the current clock instant. It yields either Refused with its
        // message or Sent with the stored request.
        return when (val sending = runtime.requests.send(
                       player.uuid, player.scoreboardName, recipient?.uuid, recipient?.scoreboardName ?: named,
                       kind, closed, runtime.rules(TpaRules).settings,
                       charge?.quota, { runtime.teleports.quotaWaitSeconds(charge) }, runtime.clock.instant(),
            )) {
            is TpaSending.Refused -> refuse(source, sending.message)
            is TpaSending.Sent -> {
                // This throws IllegalStateException if send ever reports Sent for a recipient that
                // was not found online.
                val target = recipient ?: error("A sent request has a connected recipient")
                // When this send cancelled an earlier request, that request's recipient is told,
                // if still online, naming the sender.
                sending.cancelled?.let { preceding ->
                    source.server.playerList.getPlayer(preceding.recipient)?.let {
                        runtime.messenger.tell(it, TpaMessages.CANCELLED_RECIPIENT.with(player.scoreboardName))
                    }
                }
                runtime.messenger.reply(source, TpaMessages.SENT.with(target.scoreboardName))
                // The recipient's text is built from the request's kind and lifetime, so /tpa and
                // /tpahere read differently and show how long the request lasts.
                runtime.messenger.tell(
                    target,
                    TpaMessages.received(
                        sending.request.kind,
                        player.scoreboardName,
                        sending.request.lifetimeSeconds,
                    ),
                )
                1
            }
        }
    }

    // == Answering ==

    private fun accept(context: CommandContext<CommandSourceStack>, named: String?): Int =
        answer(context, named) { request, requester, recipient ->
            runtime.messenger.reply(context.source, TpaMessages.ACCEPTED_RECIPIENT.with(requester.scoreboardName))
            // Both players are told before the journey starts. The accept command's result is
            // travel's, so it is 0 when the launch is refused.
            runtime.messenger.tell(requester, TpaMessages.ACCEPTED_REQUESTER.with(recipient.scoreboardName))
            travel(request, requester, recipient)
        }

    /**
     * The travel of an accepted request: the traveler is carried to the host, and `/back` is
     * fed only once the traveler has arrived.
     */
    private fun travel(request: TpaRequest, requester: ServerPlayer, recipient: ServerPlayer): Int {
        // The kind sets the direction. For example, if A sends /tpahere to B and B accepts, B
        // travels and A hosts; with /tpa, A would travel to B.
        val (traveler, host) = if (request.kind == RequestKind.TPA) requester to recipient else recipient to requester
        val source = traveler.createCommandSourceStack()
        // The rule set for the journey and its departure refusal is resolved from the traveler's
        // own command source.
        val rules = runtime.ruleSet(source, TpaRules)
        // The charge is that of the requester, whichever of them travels
        val requesterSource = requester.createCommandSourceStack()
        val charge = runtime.teleports.quotaCharge(
            requesterSource,
            requester,
            TpaRules,
            runtime.ruleSet(requesterSource, TpaRules),
        )
        // Location.of(host) is evaluated here, so the destination is the host's position at
        // acceptance. familyRefusal is a lambda and reads the traveler's dimension only when
        // runtime.teleports calls it.
        val journey =
            TeleportRequest(
                player = traveler,
                source = source,
                table = TpaRules,
                ruleSet = rules,
                arrival = Arrival.At(Location.of(host)),
                familyRefusal = {
                    TpaJourney.departureRefusal(
                        rules,
                        Location.of(traveler).dimension,
                    )
                },
                quotaCharge = charge,
                listener =
                    object : TeleportListener {
                        override fun onArrived(
                            from: Location,
                            to: Location,
                        ) {
                            // The from location supplied by the teleport is stored as the return
                            // point under the TPA source.
                            runtime.recordReturn(traveler, BackSource.TPA, from)
                            runtime.messenger.tell(
                                traveler,
                                TpaMessages.ARRIVED_TRAVELER.with(host.scoreboardName),
                            )
                            // The host may have left while the traveler was on the way, so this
                            // message goes through the connection check, unlike the traveler's.
                            host.tellIfConnected(
                                TpaMessages.ARRIVED_HOST.with(traveler.scoreboardName),
                            )
                        }

                        // The cancellation cause is worded by TpaJourney and sent only to the
                        // host, again guarded against a disconnected host.
                        override fun onCancelled(cause: CancellationCause) {
                            host.tellIfConnected(
                                TpaJourney.notDone(traveler.scoreboardName, TpaJourney.cause(cause)),
                            )
                        }
                    },
            )

        // A refused launch still owes the host an account of the request's end
        runtime.teleports.launch(journey)?.let { cause ->
            host.tellIfConnected(
                TpaJourney.notDone(traveler.scoreboardName, TpaJourney.cause(cause)),
            )
            // A non-null result from launch is a cause for immediate refusal. The request has
            // already been consumed by answer, so it cannot be accepted again.
            return 0
        }
        return 1
    }

    /** Tells the player only while still connected. */
    private fun ServerPlayer.tellIfConnected(message: Message) {
        // hasDisconnected guards against messaging a ServerPlayer object kept after its owner
        // logged off.
        if (!hasDisconnected()) runtime.messenger.tell(this, message)
    }

    private fun deny(context: CommandContext<CommandSourceStack>, named: String?): Int =
        answer(context, named) { _, requester, recipient ->
            runtime.messenger.reply(context.source, TpaMessages.DENIED_RECIPIENT.with(requester.scoreboardName))
            // Deny sends both messages and returns 1. The request was already consumed in answer,
            // so nothing else remains to do.
            runtime.messenger.tell(requester, TpaMessages.DENIED_REQUESTER.with(recipient.scoreboardName))
            1
        }

    /**
     * The shared resolution of the two answering commands. What happens between two players
     * whose requester is still there, and whose request is still alive, is the business of the
     * caller; the rest is shared: availability, the request and its requester.
     */
    private fun answer(
        context: CommandContext<CommandSourceStack>,
        named: String?,
        respond: (TpaRequest, ServerPlayer, ServerPlayer) -> Int,
    ): Int {
        val source = context.source
        // The answering player is always the recipient, so a console source cannot answer.
        val player = source.player ?: return refuse(source, CommonMessages.IN_GAME_ONLY.with())

        // Availability check
        if (runtime.worldData?.tpa?.isAvailable != true) return refuse(source, TpaMessages.UNAVAILABLE.with())

        val server = source.server
        // A named requester is resolved among connected players, and an offline name gives a null
        // uuid while the raw name still goes along. A bare command passes null for both and leaves
        // the choice of request to requests.answer.
        return when (val answer = runtime.requests.answer(player.uuid, named?.let { server.connected(it)?.uuid }, named)) {
            is TpaAnswer.Refused -> refuse(source, answer.message)
            is TpaAnswer.Request -> {
                // Consumed before anything else, whichever path follows
                runtime.requests.consume(answer.request)
                // The requester disconnected: nothing to answer
                val requester = server.playerList.getPlayer(answer.request.requester)
                    ?: return refuse(source, TpaMessages.NONE_PENDING.with())
                // respond receives the consumed request, the online requester and the answering
                // player as recipient, and its value becomes the command result.
                respond(answer.request, requester, player)
            }
        }
    }

    // == Cancelling ==

    private fun cancel(context: CommandContext<CommandSourceStack>): Int {
        val source = context.source
        val player = source.player ?: return refuse(source, CommonMessages.IN_GAME_ONLY.with())

        // Availability check
        if (runtime.worldData?.tpa?.isAvailable != true) return refuse(source, TpaMessages.UNAVAILABLE.with())

        // cancel returns the player's outstanding request after removing it, or null when there is
        // none.
        val cancelled = runtime.requests.cancel(player.uuid)
            ?: return refuse(source, TpaMessages.NONE_TO_CANCEL.with())

        runtime.messenger.reply(source, TpaMessages.CANCELLED_REQUESTER.with(cancelled.recipientName))
        // The requester is always answered with the stored recipientName, while the recipient is
        // told only if still online.
        source.server.playerList.getPlayer(cancelled.recipient)?.let {
            runtime.messenger.tell(it, TpaMessages.CANCELLED_RECIPIENT.with(player.scoreboardName))
        }
        return 1
    }

    // == Toggling reception ==

    private fun toggle(context: CommandContext<CommandSourceStack>): Int {
        val source = context.source
        val player = source.player ?: return refuse(source, CommonMessages.IN_GAME_ONLY.with())

        // Availability check
        val file =
            runtime.worldData?.tpa ?: return refuse(source, TpaMessages.UNAVAILABLE.with())
        val data = file.content ?: return refuse(source, TpaMessages.UNAVAILABLE.with())

        // A player never recorded has no entry and starts from a default TpaHoldings, which is
        // then toggled once.
        val entry = data[player.uuid]
        val holdings = (entry?.holdings ?: TpaHoldings()).toggled()
        // The whole entry is rewritten with the current scoreboard name and the existing quota
        // kept. send later reads requestsClosed from this same data.
        file.update(
            data.with(player.uuid, PlayerEntry(player.scoreboardName, holdings, entry?.quota)),
        )

        // The reply is chosen from the new state, not the old one.
        runtime.messenger.reply(
            source,
            if (holdings.requestsClosed) TpaMessages.RECEPTION_CLOSED.with() else TpaMessages.RECEPTION_OPENED.with(),
        )
        return 1
    }

    // == Common ==

    /** Replies with a refusal. Always returns 0. */
    private fun refuse(source: CommandSourceStack, message: Message): Int {
        runtime.messenger.reply(source, message)
        return 0
    }

    /**
     * The match is case-insensitive and takes the first hit, so "steve" finds a player shown as
     * "Steve".
     */
    private fun MinecraftServer.connected(named: String): ServerPlayer? =
        playerList.players.firstOrNull { it.scoreboardName.equals(named, ignoreCase = true) }

    /**
     * Gives null when the player with that uuid is not online.
     */
    private fun MinecraftServer.nameOf(id: UUID): String? = playerList.getPlayer(id)?.scoreboardName

    /**
     * All player arguments share the name PLAYER_ARGUMENT, so this one reader serves /tpaaccept
     * and /tpadeny.
     */
    private fun name(context: CommandContext<CommandSourceStack>): String =
        StringArgumentType.getString(context, PLAYER_ARGUMENT)

    companion object {
        // These strings are the literal command labels registered by register.
        const val TPA = "tpa"
        const val TPAHERE = "tpahere"
        const val TPAACCEPT = "tpaaccept"
        const val TPADENY = "tpadeny"
        const val TPACANCEL = "tpacancel"
        const val TPATOGGLE = "tpatoggle"

        /** All the labels of the family. */
        val ALL = listOf(TPA, TPAHERE, TPAACCEPT, TPADENY, TPACANCEL, TPATOGGLE)

        // connectedPlayer and requester both declare the argument under this name, and getString
        // reads it back, so the two sides must stay equal.
        private const val PLAYER_ARGUMENT = "player"
    }
}
