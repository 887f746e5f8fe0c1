/*
 * Builds the Brigadier command tree for named homes: a player's own homes (create, teleport,
 * delete, list, rename, move, default) and, under `player`, the homes of someone else. Every
 * change reads the homes store from the runtime world data, hands a `PlayerHomes` to an operation
 * that returns either a refusal or an applied result, and on success writes the whole store back
 * in one `update` and replies. Teleports go through `travel`, which computes a quota charge, asks
 * `PlayerHomes` for a target and launches a `TeleportRequest` whose listener records the return
 * point. Registration follows the startup rules, while the rule set is fetched again on every use.
 */
package fr.norrafen.manymanycommands.commands.homes

import com.mojang.brigadier.CommandDispatcher
import com.mojang.brigadier.arguments.StringArgumentType
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.builder.RequiredArgumentBuilder
import com.mojang.brigadier.context.CommandContext
import com.mojang.brigadier.exceptions.CommandSyntaxException
import fr.norrafen.manymanycommands.ModRuntime
import fr.norrafen.manymanycommands.game.teleport.Arrival
import fr.norrafen.manymanycommands.game.teleport.Location
import fr.norrafen.manymanycommands.game.teleport.Placement
import fr.norrafen.manymanycommands.game.teleport.Sending
import fr.norrafen.manymanycommands.game.teleport.TeleportListener
import fr.norrafen.manymanycommands.game.teleport.TeleportRequest
import fr.norrafen.manymanycommands.rules.back.BackSource
import fr.norrafen.manymanycommands.rules.common.CommonMessages
import fr.norrafen.manymanycommands.rules.data.PlayerEntry
import fr.norrafen.manymanycommands.rules.homes.HomesActor
import fr.norrafen.manymanycommands.rules.homes.HomesChange
import fr.norrafen.manymanycommands.rules.homes.HomesListing
import fr.norrafen.manymanycommands.rules.homes.HomesMessages
import fr.norrafen.manymanycommands.rules.homes.HomesNodes
import fr.norrafen.manymanycommands.rules.homes.HomesRules
import fr.norrafen.manymanycommands.rules.homes.HomesTeleport
import fr.norrafen.manymanycommands.rules.homes.PlayerHomes
import fr.norrafen.manymanycommands.rules.message.Message
import fr.norrafen.manymanycommands.rules.permission.PermissionNode
import fr.norrafen.manymanycommands.rules.players.PlayerRef
import fr.norrafen.manymanycommands.rules.ruleset.RuleValues
import java.util.UUID
import java.util.function.Predicate
import net.minecraft.commands.CommandSourceStack
import net.minecraft.commands.Commands
import net.minecraft.commands.SharedSuggestionProvider
import net.minecraft.commands.arguments.EntityArgument
import net.minecraft.server.level.ServerPlayer

/**
 * The `/homes` command and its three aliases.
 *
 * Whether the command and its aliases are registered is read from the startup rules; the rule set
 * itself is read each time the command is used.
 */
class HomesCommand(private val runtime: ModRuntime) {

    /**
     * Startup settings are read once, at registration. When `enabled` is off nothing is
     * registered, not even the aliases. Each alias is its own root literal built by the same
     * branch builder as the matching subcommand, so `/home` has the same requirement and executors
     * as `/homes teleport`.
     */
    fun register(dispatcher: CommandDispatcher<CommandSourceStack>) {
        val startup = runtime.startupRules(HomesRules).settings
        if (!startup[HomesRules.enabled]) return
        dispatcher.register(tree(NAME))
        // With aliases off, only the bare `/homes` is registered.
        if (startup[HomesRules.aliases]) {
            // `/home` with no argument reaches `teleport` with a null name, which leaves the
            // choice of home to `PlayerHomes.teleport`.
            dispatcher.register(teleportBranch(Commands.literal(HOME_ALIAS)))
            dispatcher.register(createBranch(Commands.literal(SETHOME_ALIAS)))
            dispatcher.register(deleteBranch(Commands.literal(DELHOME_ALIAS)))
        }
    }

    private fun tree(name: String): LiteralArgumentBuilder<CommandSourceStack> {
        // A source must pass both this root predicate, built from every node in `HomesNodes.ALL`,
        // and the single-node predicate on a subcommand before that subcommand is visible or
        // usable. The bare command runs `listWithoutSubcommand` instead of `list`.
        return Commands.literal(name).requires(runtime.rights.requires(*HomesNodes.ALL.toTypedArray()))
            .executes { listWithoutSubcommand(it) }
            .then(createBranch(Commands.literal("create")))
            .then(teleportBranch(Commands.literal("teleport")))
            .then(deleteBranch(Commands.literal("delete")))
            .then(Commands.literal("list").requires(requires(HomesNodes.LIST))
                .executes { list(it) })
            .then(Commands.literal("rename").requires(requires(HomesNodes.RENAME))
                .then(homeName().then(Commands.argument(NEW_NAME_ARGUMENT, StringArgumentType.word())
                    .executes { rename(it) })))
            .then(Commands.literal("move").requires(requires(HomesNodes.MOVE))
                .then(homeName().executes { move(it) }))
            .then(Commands.literal("default").requires(requires(HomesNodes.DEFAULT))
                .then(homeName().executes { designate(it) }))
            .then(playerBranch())
    }

    /**
     * Takes the literal as a parameter so the same branch serves `/homes create` and `/sethome`.
     * The name argument has no suggestions because the home does not exist yet.
     */
    private fun createBranch(literal: LiteralArgumentBuilder<CommandSourceStack>) =
        literal.requires(requires(HomesNodes.CREATE))
            .then(Commands.argument(NAME_ARGUMENT, StringArgumentType.word()).executes { create(it) })

    /**
     * Both the bare literal and the literal followed by a name can execute. The first passes null
     * as the name.
     */
    private fun teleportBranch(literal: LiteralArgumentBuilder<CommandSourceStack>) =
        literal.requires(requires(HomesNodes.TELEPORT))
            .executes { teleport(it, null) }
            .then(homeName().executes { teleport(it, name(it)) })

    private fun deleteBranch(literal: LiteralArgumentBuilder<CommandSourceStack>) =
        literal.requires(requires(HomesNodes.DELETE)).then(homeName().executes { delete(it) })

    /**
     * The homes of another player, gated by `HomesNodes.PLAYER_BRANCH`.
     */
    private fun playerBranch(): LiteralArgumentBuilder<CommandSourceStack> {
        // The `player` argument is a plain word. Suggestions list only online players' scoreboard
        // names, and the typed name is resolved later by `runtime.resolvePlayer`.
        val branch = Commands.literal("player").requires(runtime.rights.requires(*HomesNodes.PLAYER_BRANCH.toTypedArray()))
        // The `teleport` literal accepts either teleport node. The `targets` argument additionally
        // needs `PLAYER_TELEPORT_OTHERS`, and `teleportForPlayer` checks `PLAYER_TELEPORT` itself
        // at run time. A source holding only the `_OTHERS` node can therefore send targets but not
        // travel alone.
        return branch.then(Commands.argument(PLAYER_ARGUMENT, StringArgumentType.word())
            .suggests { context, suggestions -> SharedSuggestionProvider.suggest(
                context.source.server.playerList.players.map { it.scoreboardName }, suggestions) }
            .then(Commands.literal("create").requires(requires(HomesNodes.PLAYER_CREATE))
                .then(Placement.attach(Commands.argument(NAME_ARGUMENT, StringArgumentType.word()),
                    this::createForPlayer)))
            .then(Commands.literal("teleport")
                .requires(runtime.rights.requires(HomesNodes.PLAYER_TELEPORT, HomesNodes.PLAYER_TELEPORT_OTHERS))
                .then(ownerHome()
                    .executes { teleportForPlayer(it) }
                    .then(Commands.argument(TARGETS_ARGUMENT, EntityArgument.players())
                        .requires(requires(HomesNodes.PLAYER_TELEPORT_OTHERS))
                        .executes { sendForPlayer(it) })))
            .then(Commands.literal("delete").requires(requires(HomesNodes.PLAYER_DELETE))
                .then(ownerHome().executes { deleteForPlayer(it) }))
            .then(Commands.literal("list").requires(requires(HomesNodes.PLAYER_LIST))
                .executes { listForPlayer(it) })
            .then(Commands.literal("rename").requires(requires(HomesNodes.PLAYER_RENAME))
                .then(ownerHome().then(Commands.argument(NEW_NAME_ARGUMENT, StringArgumentType.word())
                    .executes { renameForPlayer(it) })))
            .then(Commands.literal("move").requires(requires(HomesNodes.PLAYER_MOVE))
                .then(Placement.attach(ownerHome(), this::moveForPlayer)))
            .then(Commands.literal("default").requires(requires(HomesNodes.PLAYER_DEFAULT))
                .then(ownerHome().executes { designateForPlayer(it) })))
    }

    /** The requirement of a single node. */
    private fun requires(node: PermissionNode): Predicate<CommandSourceStack> =
        runtime.rights.requires(node)

    /** The home name argument, completed with the homes of the speaking player. */
    private fun homeName(): RequiredArgumentBuilder<CommandSourceStack, String> =
        Commands.argument(NAME_ARGUMENT, StringArgumentType.word())
            .suggests { context, suggestions ->
                SharedSuggestionProvider.suggest(homesOf(context.source)?.sortedNames() ?: emptyList(),
                    suggestions)
            }

    /** The home name argument, completed with the homes of the player given in the `player` argument. */
    private fun ownerHome(): RequiredArgumentBuilder<CommandSourceStack, String> =
        Commands.argument(NAME_ARGUMENT, StringArgumentType.word())
            .suggests { context, suggestions ->
                SharedSuggestionProvider.suggest(
                    ownerOf(context)?.let { homesOfPlayer(it.id)?.sortedNames() } ?: emptyList(), suggestions)
            }

    /** Without the list node, the bare command answers as an unknown command. */
    private fun listWithoutSubcommand(context: CommandContext<CommandSourceStack>): Int {
        // The check is made here rather than in a `requires`, because a `requires` on the root
        // literal would also hide every subcommand from sources lacking `LIST`.
        if (runtime.rights.has(context.source, HomesNodes.LIST)) return list(context)
        throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand().create()
    }

    /**
     * Returns the number of homes as the command result, or 0 after any refusal.
     */
    private fun list(context: CommandContext<CommandSourceStack>): Int {
        val source = context.source
        // Checked before `homesOf`, which also returns null for non-players. Without it, the
        // console would get `UNAVAILABLE` instead of `IN_GAME_ONLY`.
        source.player ?: return refuse(source, CommonMessages.IN_GAME_ONLY.with())
        val holdings = homesOf(source) ?: return refuse(source, HomesMessages.UNAVAILABLE.with())
        // `maxHomes` comes from the rule set resolved for this source at this moment, not from the
        // startup rules.
        HomesListing.messages(holdings, runtime.ruleSet(source, HomesRules)[HomesRules.maxHomes])
            .forEach { runtime.messenger.reply(source, it) }
        return holdings.homes.size
    }

    /**
     * Only the speaking player travels, as `HomesActor.Owner`. The arrival message is told to that
     * player.
     */
    private fun teleport(context: CommandContext<CommandSourceStack>, name: String?): Int {
        val source = context.source
        val player = source.player ?: return refuse(source, CommonMessages.IN_GAME_ONLY.with())
        val holdings = homesOf(source) ?: return refuse(source, HomesMessages.UNAVAILABLE.with())
        return travel(source, player, holdings, name, HomesActor.Owner) {
            runtime.messenger.tell(player, HomesMessages.ARRIVED.with(it.name))
        }
    }

    /**
     * One journey toward a home on behalf of `actor`; `arrived` runs once the player is there.
     */
    private fun travel(source: CommandSourceStack, player: ServerPlayer,
        holdings: PlayerHomes, name: String?, actor: HomesActor,
        arrived: (HomesTeleport.Target) -> Unit): Int {
        // The rule set and quota charge are computed for the source and the travelling player. In
        // the administrator path that player is the administrator, not the owner of the homes.
        val ruleSet = runtime.ruleSet(source, HomesRules)
        val server = source.server
        val charge = runtime.teleports.quotaCharge(source, player, HomesRules, ruleSet)
        // `PlayerHomes.teleport` receives the current dimension, a predicate reporting whether a
        // dimension has a level on this server, the quota (null when there is no charge), the
        // actor and a deferred wait-time lookup. It returns either a refusal or a target.
        val outcome = holdings.teleport(name, Location.of(player).dimension, ruleSet, { dimension ->
            Location.levelOf(server, dimension) != null
        }, charge?.quota, actor, { runtime.teleports.quotaWaitSeconds(charge) })

        return when (outcome) {
            is HomesTeleport.Refused -> refuse(source, outcome.message)
            is HomesTeleport.Target -> {
                // The dimension predicate above already accepted this dimension. A null here is
                // therefore treated as broken state, and `error` throws `IllegalStateException`.
                val destination = Location.of(server, outcome.position)
                    ?: error("The dimension of the home '${outcome.name}' was checked")
                // The return point and the arrival callback run inside `onArrived`, so they follow
                // whatever the teleport system reports as the arrival, not the moment of launch.
                val listener = object : TeleportListener {
                    override fun onArrived(from: Location, to: Location) {
                        // `from` is recorded under `BackSource.HOMES`, the source that
                        // `/back`-style lookups use to tell home journeys apart.
                        runtime.recordReturn(player, BackSource.HOMES, from)
                        arrived(outcome)
                    }
                }
                val request = TeleportRequest(player, source, HomesRules, ruleSet,
                    Arrival.At(destination), quotaCharge = charge, listener = listener)
                // A null from `launch` counts as a started journey and gives 1. Any other result
                // gives 0, and this method sends no message for it.
                if (runtime.teleports.launch(request) == null) 1 else 0
            }
        }
    }

    /**
     * The new home is placed at the player's current location. Count limits and name checks are
     * left to `PlayerHomes.create` with the current rule set.
     */
    private fun create(context: CommandContext<CommandSourceStack>): Int = change(context) { holdings, ruleSet, player ->
        holdings.create(name(context), Location.of(player).toPosition(), ruleSet)
    }

    private fun delete(context: CommandContext<CommandSourceStack>): Int = change(context) { holdings, _, _ ->
        holdings.delete(name(context))
    }

    private fun rename(context: CommandContext<CommandSourceStack>): Int = change(context) { holdings, _, _ ->
        holdings.rename(name(context), newName(context))
    }

    private fun move(context: CommandContext<CommandSourceStack>): Int = change(context) { holdings, ruleSet, player ->
        holdings.move(name(context), Location.of(player).toPosition(), ruleSet)
    }

    private fun designate(context: CommandContext<CommandSourceStack>): Int = change(context) { holdings, _, _ ->
        holdings.designate(name(context))
    }

    /**
     * Every branch registers its home name under the same `NAME_ARGUMENT` key, so this one reader
     * serves the own-homes and player branches alike.
     */
    private fun name(context: CommandContext<CommandSourceStack>): String =
        StringArgumentType.getString(context, NAME_ARGUMENT)

    private fun newName(context: CommandContext<CommandSourceStack>): String =
        StringArgumentType.getString(context, NEW_NAME_ARGUMENT)

    /**
     * Applies a change to the homes of the speaking player; the answer comes from the change itself,
     * and the new entry is saved in a single `update`.
     */
    private fun change(context: CommandContext<CommandSourceStack>,
        action: (PlayerHomes, RuleValues, ServerPlayer) -> HomesChange): Int {
        val source = context.source
        // The console and command blocks are refused here, because every action needs a player
        // UUID and position.
        val player = source.player ?: return refuse(source, CommonMessages.IN_GAME_ONLY.with())
        // A missing store and a store with no loaded content both answer `UNAVAILABLE`, and
        // nothing is written.
        val store = runtime.worldData?.homes
            ?: return refuse(source, HomesMessages.UNAVAILABLE.with())
        val current = store.content ?: return refuse(source, HomesMessages.UNAVAILABLE.with())
        val entry = current.get(player.uuid)
        // A player with no entry yet starts from an empty `PlayerHomes`, so a first `create` works
        // with no prior setup.
        val existing = entry?.holdings ?: PlayerHomes()

        // The rule set is resolved for this source on each call, so rule changes apply without
        // re-registering.
        return when (val outcome = action(existing, runtime.ruleSet(source, HomesRules), player)) {
            is HomesChange.Refused -> refuse(source, outcome.message)
            is HomesChange.Applied -> {
                // The new snapshot is built from `current`, read before the action ran. The entry
                // stores the player's present scoreboard name, the new homes and the previous
                // quota, which is null for a new entry.
                store.update(current.with(player.uuid, PlayerEntry(
                    player.scoreboardName, outcome.homes, entry?.quota)))
                runtime.messenger.reply(source, outcome.message)
                1
            }
        }
    }

    /**
     * Places a home of another player at the location resolved from the given placement.
     */
    private fun createForPlayer(context: CommandContext<CommandSourceStack>,
        given: Placement.Given): Int = placeForPlayer(context, given) { holdings, actor, location ->
        holdings.create(name(context), location.toPosition(), runtime.ruleSet(context.source, HomesRules),
            actor, { Placement.isWithinWorld(location) })
    }

    /**
     * `Placement.attach` wires the position arguments and calls this with the `Given` that records
     * what was typed. The world-bounds check is passed as a lambda for `PlayerHomes.move` to use.
     */
    private fun moveForPlayer(context: CommandContext<CommandSourceStack>,
        given: Placement.Given): Int = placeForPlayer(context, given) { holdings, actor, location ->
        holdings.move(name(context), location.toPosition(), runtime.ruleSet(context.source, HomesRules),
            actor, { Placement.isWithinWorld(location) })
    }

    /**
     * Shared by create and move in the player branch. The location is resolved before `withOwner`,
     * so an unknown player or missing data is only reported after placement resolution succeeds.
     */
    private fun placeForPlayer(context: CommandContext<CommandSourceStack>, given: Placement.Given,
        action: (PlayerHomes, HomesActor, Location) -> HomesChange): Int {
        val source = context.source
        // When `given.pos` is false and the source is not a player, the request is refused before
        // `Placement.resolve` is reached.
        if (!given.pos && source.player == null) return refuse(source, CommonMessages.IN_GAME_ONLY.with())
        val location = Placement.resolve(context, given)
        return changeForPlayer(context) { holdings, actor -> action(holdings, actor, location) }
    }

    private fun deleteForPlayer(context: CommandContext<CommandSourceStack>): Int =
        changeForPlayer(context) { holdings, actor -> holdings.delete(name(context), actor) }

    private fun renameForPlayer(context: CommandContext<CommandSourceStack>): Int =
        changeForPlayer(context) { holdings, actor -> holdings.rename(name(context), newName(context), actor) }

    private fun designateForPlayer(context: CommandContext<CommandSourceStack>): Int =
        changeForPlayer(context) { holdings, actor -> holdings.designate(name(context), actor) }

    /**
     * Unlike `change`, which edits the speaker's homes, this edits the homes of the player
     * resolved from the `player` argument, acting as `HomesActor.Administrator`.
     */
    private fun changeForPlayer(context: CommandContext<CommandSourceStack>,
        action: (PlayerHomes, HomesActor) -> HomesChange): Int =
        withOwner(context) { owner, holdings, actor ->
            val source = context.source
            // `withOwner` has already refused when the store or its content was missing. Both
            // lookups are repeated here only to reach `update`, and a null is treated as broken
            // state.
            val store = runtime.worldData?.homes
                ?: error("The owner was resolved on available data")
            val current = store.content ?: error("The owner was resolved on available data")
            when (val outcome = action(holdings, actor)) {
                is HomesChange.Refused -> refuse(source, outcome.message)
                is HomesChange.Applied -> {
                    // The entry is keyed by the owner's id and keeps the owner's quota. The name
                    // stored is the one returned by `resolvePlayer`.
                    store.update(current.with(owner.id, PlayerEntry(
                        owner.name, outcome.homes, current.get(owner.id)?.quota)))
                    // Uses the three-argument `reply` with `true`, as do the other administrator
                    // replies. The own-homes path uses the two-argument form.
                    runtime.messenger.reply(source, outcome.message, true)
                    1
                }
            }
        }

    /**
     * Lists the homes of another player to whoever asked; the first message is the one that
     * introduces the owner.
     */
    private fun listForPlayer(context: CommandContext<CommandSourceStack>): Int =
        withOwner(context) { owner, holdings, _ ->
            HomesListing.messagesOf(owner.name, holdings).forEachIndexed { index, message ->
                runtime.messenger.reply(context.source, message, index == 0) }
            // The result is the owner's home count, which is 0 for a player with no entry.
            holdings.homes.size
        }

    /** One journey of an administrator to a home of another player. */
    private fun teleportForPlayer(context: CommandContext<CommandSourceStack>): Int {
        // Reached with either teleport node (see the tree). This execution-time check keeps a
        // source holding only `PLAYER_TELEPORT_OTHERS` from travelling alone.
        val source = context.source
        // Without this node, the command answers as an unknown one.
        if (!runtime.rights.has(source, HomesNodes.PLAYER_TELEPORT))
            throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand().create()
        // Must be a player, since the speaker is the one moved.
        val player = source.player ?: return refuse(source, CommonMessages.IN_GAME_ONLY.with())
        // The owner's homes are searched, but `travel` charges quota to the administrator. The
        // arrival reply goes to the source, not a tell to the owner.
        return withOwner(context) { owner, holdings, actor ->
            travel(source, player, holdings, name(context), actor) {
                runtime.messenger.reply(source, HomesMessages.ARRIVED_OF_PLAYER.with(it.name, owner.name), true)
            }
        }
    }

    /**
     * Sends the targets to a home of another player.
     */
    private fun sendForPlayer(context: CommandContext<CommandSourceStack>): Int =
        withOwner(context) { owner, holdings, _ ->
            val source = context.source
            // The home is looked up directly with `get`, not through `PlayerHomes.teleport`. No
            // rule set or quota is involved when sending targets.
            val name = name(context)
            // `withOwner` is inline, so `return@withOwner` hands this value back as the result of
            // the lambda.
            val position = holdings.get(name) ?: return@withOwner refuse(source,
                HomesMessages.ABSENT.with(name))
            // A home whose dimension has no level on this server is refused with both that
            // dimension and the home name.
            val destination = Location.of(source.server, position) ?: return@withOwner refuse(source,
                HomesMessages.DIMENSION_MISSING.with(position.dimension, name))
            // Filled by the per-player callback, so its size is the number of players reported as
            // sent.
            val sent = ArrayList<ServerPlayer>()
            // Each sent player gets a return point under `BackSource.SEND` and a message naming
            // the home and its owner. A non-null result from `send` carries a situation that
            // becomes the refusal, giving 0.
            Sending.send(EntityArgument.getPlayers(context, TARGETS_ARGUMENT), destination) { player, from ->
                runtime.recordReturn(player, BackSource.SEND, from)
                runtime.messenger.tell(player, HomesMessages.SENT_TO.with(name, owner.name))
                sent.add(player)
            }?.let { return@withOwner refuse(source, it.situation.with()) }
            // With three targets all sent, the reply covers 3 players and the command returns 3.
            runtime.messenger.reply(source, HomesMessages.sent(sent.size, name, owner.name), true)
            sent.size
        }

    /** Resolves the `player` argument and that player's homes for a `/homes player` branch. */
    private inline fun withOwner(context: CommandContext<CommandSourceStack>,
        block: (PlayerRef, PlayerHomes, HomesActor) -> Int): Int {
        // Missing data is reported before the name is resolved, so an unavailable store always
        // answers `UNAVAILABLE`, even for an unknown player.
        val source = context.source
        val data = runtime.worldData?.homes?.content
            ?: return refuse(source, HomesMessages.UNAVAILABLE.with())
        // The raw typed text is kept so `UNKNOWN_PLAYER` can echo exactly what was entered.
        val typed = StringArgumentType.getString(context, PLAYER_ARGUMENT)
        val owner = runtime.resolvePlayer(source.server, typed)
            ?: return refuse(source, HomesMessages.UNKNOWN_PLAYER.with(typed))
        val entry = data.get(owner.id)
        // A resolved player with no entry gets an empty `PlayerHomes`. The actor carries the
        // owner's resolved name.
        return block(owner, entry?.holdings ?: PlayerHomes(), HomesActor.Administrator(owner.name))
    }

    /**
     * Used only by suggestions. It returns null when the typed name does not resolve, which leads
     * to an empty suggestion list.
     */
    private fun ownerOf(context: CommandContext<CommandSourceStack>): PlayerRef? {
        val server = context.source.server
        return runtime.resolvePlayer(server, StringArgumentType.getString(context, PLAYER_ARGUMENT))
    }

    /** The homes of a player, or null when the homes data is unavailable. */
    private fun homesOfPlayer(id: UUID): PlayerHomes? =
        runtime.worldData?.homes?.content?.let { it.get(id)?.holdings ?: PlayerHomes() }

    /** The homes of whoever is speaking; null when the source is not a player. */
    private fun homesOf(source: CommandSourceStack): PlayerHomes? {
        // Non-players yield null, the same value as unavailable data, so callers that need to tell
        // these apart check the player first.
        val player = source.player ?: return null
        return homesOfPlayer(player.uuid)
    }

    /**
     * Every refusal in this class replies to the source and returns 0, the Brigadier result for a
     * command that did nothing.
     */
    private fun refuse(source: CommandSourceStack, message: Message): Int {
        runtime.messenger.reply(source, message)
        return 0
    }

    companion object {
        /**
         * Shared by the create, own-homes and player-branch name arguments, so `name` reads
         * whichever one matched.
         */
        private const val NAME_ARGUMENT = "name"
        /**
         * Read only by the two rename paths.
         */
        private const val NEW_NAME_ARGUMENT = "newName"

        /** The main command name. */
        const val NAME = "homes"
        /** The alias for going to a home. */
        const val HOME_ALIAS = "home"
        /** The alias for creating a home. */
        const val SETHOME_ALIAS = "sethome"
        /** The alias for deleting a home. */
        const val DELHOME_ALIAS = "delhome"

        /** Whose homes are touched. */
        private const val PLAYER_ARGUMENT = "player"
        /** Who is sent to a home. */
        private const val TARGETS_ARGUMENT = "targets"
    }
}
