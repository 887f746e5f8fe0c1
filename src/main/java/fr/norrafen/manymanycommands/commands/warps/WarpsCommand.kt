/*
 * Builds the Brigadier tree for `/warps` and its optional root aliases, then runs each verb
 * against the warps held in `runtime.worldData`. Each verb reads the current data and passes it to
 * a `Warps` operation, which returns a sealed result: `Refused` or `Applied` for changes,
 * `Refused` or `Target` for teleports. That result becomes a reply and an integer exit code. Every
 * changing verb goes through `change`, which writes the file only on `Applied`. Teleporting hands
 * a request to `runtime.teleports`, and a listener records the return point and greets the player
 * only once they arrive.
 */
package fr.norrafen.manymanycommands.commands.warps

import com.mojang.brigadier.CommandDispatcher
import com.mojang.brigadier.arguments.StringArgumentType
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.builder.RequiredArgumentBuilder
import com.mojang.brigadier.context.CommandContext
import com.mojang.brigadier.exceptions.CommandSyntaxException
import com.mojang.brigadier.suggestion.Suggestions
import com.mojang.brigadier.suggestion.SuggestionsBuilder

import fr.norrafen.manymanycommands.ModRuntime
import fr.norrafen.manymanycommands.game.teleport.Arrival
import fr.norrafen.manymanycommands.game.teleport.Location
import fr.norrafen.manymanycommands.game.teleport.Placement
import fr.norrafen.manymanycommands.game.teleport.Sending
import fr.norrafen.manymanycommands.game.teleport.TeleportListener
import fr.norrafen.manymanycommands.game.teleport.TeleportRequest
import fr.norrafen.manymanycommands.rules.back.BackSource
import fr.norrafen.manymanycommands.rules.common.CommonMessages
import fr.norrafen.manymanycommands.rules.message.Message
import fr.norrafen.manymanycommands.rules.permission.PermissionNode
import fr.norrafen.manymanycommands.rules.warps.Warps
import fr.norrafen.manymanycommands.rules.warps.WarpsChange
import fr.norrafen.manymanycommands.rules.warps.WarpsData
import fr.norrafen.manymanycommands.rules.warps.WarpsListing
import fr.norrafen.manymanycommands.rules.warps.WarpsMessages
import fr.norrafen.manymanycommands.rules.warps.WarpsNodes
import fr.norrafen.manymanycommands.rules.warps.WarpsRules
import fr.norrafen.manymanycommands.rules.warps.WarpsTeleport

import java.util.concurrent.CompletableFuture
import java.util.function.Predicate

import net.minecraft.commands.CommandSourceStack
import net.minecraft.commands.Commands
import net.minecraft.commands.SharedSuggestionProvider
import net.minecraft.commands.arguments.EntityArgument
import net.minecraft.server.level.ServerPlayer

/**
 * Registers `/warps` and its aliases, and turns the results the warps domain returns into messages and
 * exit codes.
 */
class WarpsCommand(private val runtime: ModRuntime) {

    /**
     * Reads the startup rules once, when the tree is registered, so changes to `enabled` or
     * `aliases` only matter for the next registration. When the rules disable warps, nothing is
     * registered at all.
     */
    fun register(dispatcher: CommandDispatcher<CommandSourceStack>) {
        val rules = runtime.startupRules(WarpsRules).settings
        if (rules.get(WarpsRules.enabled).not()) return

        dispatcher.register(tree(NAME))
        // The aliases reuse the same branch builders as the root verbs, so `/warp <name>` behaves
        // exactly like `/warps teleport <name>`. Each alias carries only the permission of its own
        // verb.
        if (rules.get(WarpsRules.aliases)) {
            dispatcher.register(teleportBranch(Commands.literal(WARP_ALIAS)))
            dispatcher.register(createBranch(Commands.literal(SETWARP_ALIAS)))
            dispatcher.register(deleteBranch(Commands.literal(DELWARP_ALIAS)))
        }
    }

    /**
     * The root literal is given every node in `WarpsNodes.ALL`, and each verb literal adds its own
     * single node on top. Running the bare root falls through to `listWithoutSubcommand`.
     */
    private fun tree(name: String): LiteralArgumentBuilder<CommandSourceStack> =
        Commands.literal(name)
            .requires(runtime.rights.requires(*WarpsNodes.ALL.toTypedArray()))
            .executes { listWithoutSubcommand(it) }
            .then(teleportBranch(Commands.literal(TELEPORT)))
            .then(
                Commands.literal(LIST).requires(requires(WarpsNodes.LIST))
                    .executes { list(it) }
            )
            .then(createBranch(Commands.literal(CREATE)))
            .then(deleteBranch(Commands.literal(DELETE)))
            .then(
                Commands.literal(RENAME).requires(requires(WarpsNodes.RENAME)).then(
                    anyWarp().then(
                        Commands.argument(NEW_NAME_ARGUMENT, StringArgumentType.word())
                            .executes { rename(it) },
                    ),
                ),
            )
            .then(
                Commands.literal(MOVE).requires(requires(WarpsNodes.MOVE)).then(
                    Placement.attach(anyWarp()) { context, given -> move(context, given) },
                ),
            )
            .then(
                Commands.literal(RESTRICT).requires(requires(WarpsNodes.RESTRICT)).then(
                    anyWarp().then(
                        Commands.argument(KEY_ARGUMENT, StringArgumentType.word())
                            .suggests { context, builder -> suggestKeys(context, builder) }
                            .executes { restrict(it) },
                    ),
                ),
            )
            .then(
                Commands.literal(UNRESTRICT).requires(requires(WarpsNodes.UNRESTRICT)).then(
                    anyWarp().executes { unrestrict(it) },
                ),
            )

    /**
     * The teleportation subtree alone, so that the `/warp` alias teleports directly.
     */
    private fun teleportBranch(
        literal: LiteralArgumentBuilder<CommandSourceStack>,
    ): LiteralArgumentBuilder<CommandSourceStack> =
        literal.requires(runtime.rights.requires(WarpsNodes.TELEPORT, WarpsNodes.TELEPORT_OTHERS))
            .then(
                accessibleWarp().executes { teleport(it) }.then(
                    Commands.argument(TARGETS_ARGUMENT, EntityArgument.players())
                        .requires(requires(WarpsNodes.TELEPORT_OTHERS))
                        .executes { send(it) },
                ),
            )

    /**
     * `Placement.attach` hangs the position arguments after the name and calls `create` with
     * whatever position was actually given.
     */
    private fun createBranch(
        literal: LiteralArgumentBuilder<CommandSourceStack>,
    ): LiteralArgumentBuilder<CommandSourceStack> =
        literal.requires(requires(WarpsNodes.CREATE)).then(
            Placement.attach(Commands.argument(NAME_ARGUMENT, StringArgumentType.word())) { context, given ->
                create(context, given)
            },
        )

    /**
     * Uses `anyWarp` rather than `accessibleWarp`, so administrators are also offered restricted
     * names.
     */
    private fun deleteBranch(
        literal: LiteralArgumentBuilder<CommandSourceStack>,
    ): LiteralArgumentBuilder<CommandSourceStack> =
        literal.requires(requires(WarpsNodes.DELETE)).then(anyWarp().executes { delete(it) })

    /** Permission the literal does not need, a verb's does: a source held to none of the verbs sees no tree at all. */
    private fun requires(node: PermissionNode): Predicate<CommandSourceStack> =
        runtime.rights.requires(node)

    // region Suggestions

    /** A name the source may use, so teleporting suggests only destinations he can reach. */
    private fun accessibleWarp(): RequiredArgumentBuilder<CommandSourceStack, String> =
        Commands.argument(NAME_ARGUMENT, StringArgumentType.word()).suggests { context, builder ->
            val names = dataOf()?.warps?.accessible(accessOf(context.source)) ?: emptyList()
            // The names are filtered through the source's access predicate. When the data is not
            // loaded, this offers no suggestions instead of failing.
            SharedSuggestionProvider.suggest(names, builder)
        }

    /** A name to administrate, so it suggests them all, restricted ones included. */
    private fun anyWarp(): RequiredArgumentBuilder<CommandSourceStack, String> =
        Commands.argument(NAME_ARGUMENT, StringArgumentType.word()).suggests { context, builder ->
            val names = dataOf()?.warps?.sortedNames() ?: emptyList()
            // `sortedNames()` lists every warp, whether restricted or not.
            SharedSuggestionProvider.suggest(names, builder)
        }

    private fun suggestKeys(
        context: CommandContext<CommandSourceStack>,
        builder: SuggestionsBuilder,
    ): CompletableFuture<Suggestions> {
        // Offers the access keys already present on warps. A new key can still be typed freely,
        // because the argument is a plain word.
        val keys = dataOf()?.warps?.keys() ?: emptyList()
        return SharedSuggestionProvider.suggest(keys, builder)
    }

    // endregion

    // region Verbs

    private fun listWithoutSubcommand(context: CommandContext<CommandSourceStack>): Int {
        val source = context.source
        // The bare root can be reached by a source holding, for example, only CREATE. Such a
        // source gets the dispatcher's unknown-command error, as if no bare form existed.
        if (runtime.rights.has(source, WarpsNodes.LIST).not()) {
            throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand().create()
        }
        return list(context)
    }

    private fun list(context: CommandContext<CommandSourceStack>): Int {
        val source = context.source
        // A `null` here means the world data or its content is not loaded yet.
        val warps = dataOf()?.warps ?: return refuse(source, WarpsMessages.UNAVAILABLE.with())
        val hasAccess = accessOf(source)
        // Keys are shown only to sources allowed to restrict, because only they manage them.
        val lines = WarpsListing.messages(
            warps = warps,
            hasAccess = hasAccess,
            showKeys = runtime.rights.has(source, WarpsNodes.RESTRICT),
        )
        lines.forEach { runtime.messenger.reply(source, it) }
        // The exit code is the number of warps this source can reach. For example, if `accessible`
        // yields 3 names, `/warps list` returns 3.
        return warps.accessible(hasAccess).size
    }

    private fun teleport(context: CommandContext<CommandSourceStack>): Int {
        val source = context.source
        // The branch is open to a source holding only TELEPORT_OTHERS; teleporting oneself still needs
        // TELEPORT. Refused like an unknown command.
        if (runtime.rights.has(source, WarpsNodes.TELEPORT).not()) {
            throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand().create()
        }
        // A console or command block has no player to move.
        val player = source.player ?: return refuse(source, CommonMessages.IN_GAME_ONLY.with())
        val warps = dataOf()?.warps ?: return refuse(source, WarpsMessages.UNAVAILABLE.with())
        val rules = runtime.ruleSet(source, WarpsRules)
        val server = source.server
        // The charge may be `null`, in which case no quota is passed. The wait seconds are wrapped
        // in a lambda, so they are computed only if the domain asks for them.
        val charge = runtime.teleports.quotaCharge(source, player, WarpsRules, rules)

        // The domain applies access, rules, the dimension check and the quota. Only a `Target`
        // reaches the actual teleport.
        return when (
            val resolution = warps.teleport(
                name = name(context),
                hasAccess = accessOf(source),
                departure = Location.of(player).dimension,
                ruleSet = rules,
                isDimensionKnown = { Location.levelOf(server, it) != null },
                quota = charge?.quota,
                quotaWaitSeconds = { runtime.teleports.quotaWaitSeconds(charge) },
            )
        ) {
            is WarpsTeleport.Refused -> refuse(source, resolution.message)
            is WarpsTeleport.Target -> {
                // `isDimensionKnown` already checked that the dimension is loaded.
                val destination = checkNotNull(Location.of(server, resolution.position)) {
                    "The dimension of the warp '${resolution.name}' was checked"
                }
                // The back location and the arrival message happen in `onArrived`, not here. A
                // teleport that never completes therefore records nothing.
                val listener = object : TeleportListener {
                    override fun onArrived(from: Location, to: Location) {
                        runtime.recordReturn(player, BackSource.WARPS, from)
                        runtime.messenger.tell(player, WarpsMessages.ARRIVED.with(resolution.name))
                    }
                }
                // A `null` from `launch` gives exit code 1, and any other value gives 0.
                if (runtime.teleports.launch(
                        TeleportRequest(
                            player = player,
                            source = source,
                            table = WarpsRules,
                            ruleSet = rules,
                            arrival = Arrival.At(destination),
                            quotaCharge = charge,
                            listener = listener,
                        ),
                    ) == null
                ) 1 else 0
            }
        }
    }

    /**
     * Needs only TELEPORT_OTHERS, which the branch already enforces. The warp is looked up with
     * `get`, not through the access predicate that `teleport` uses.
     */
    private fun send(context: CommandContext<CommandSourceStack>): Int {
        val source = context.source
        val warps = dataOf()?.warps ?: return refuse(source, WarpsMessages.UNAVAILABLE.with())
        val name = name(context)
        val warp = warps.get(name) ?: return refuse(source, WarpsMessages.ABSENT.with(name))

        val server = source.server
        // `Location.of` returns `null` when the warp's dimension cannot be resolved on this
        // server. The refusal then names both the dimension and the warp.
        val destination = Location.of(server, warp.position)
            ?: return refuse(source, WarpsMessages.DIMENSION_MISSING.with(warp.position.dimension, name))

        val targets = EntityArgument.getPlayers(context, TARGETS_ARGUMENT)
        val moved = mutableListOf<ServerPlayer>()
        // The callback runs once for each player actually moved. It records the back point under
        // `SEND` and fills `moved`, which later gives the reported count.
        val refusal = Sending.send(targets, destination) { player: ServerPlayer, from: Location ->
            runtime.recordReturn(player, BackSource.SEND, from)
            runtime.messenger.tell(player, WarpsMessages.SENT_TO.with(name))
            moved += player
        }
        // When `Sending` reports a refusal, the source sees only that situation and the exit code
        // is 0.
        refusal?.let { return refuse(source, it.situation.with()) }
        // Each receiver was already told; the source gets the count.
        runtime.messenger.reply(source, WarpsMessages.sent(moved.size, name), logged = true)
        // The exit code is the number of players moved, for example 2 when two targets were sent.
        return moved.size
    }

    /**
     * The world-bounds check is passed as a lambda, so `Warps.create` decides when it runs
     * alongside its own checks.
     */
    internal fun create(context: CommandContext<CommandSourceStack>, given: Placement.Given): Int =
        place(context, given) { warps, location ->
            warps.create(name(context), location.toPosition()) { Placement.isWithinWorld(location) }
        }

    internal fun move(context: CommandContext<CommandSourceStack>, given: Placement.Given): Int =
        place(context, given) { warps, location ->
            warps.move(name(context), location.toPosition()) { Placement.isWithinWorld(location) }
        }

    /**
     * Like rename, restrict and unrestrict, this goes through `change`, so a refusal never touches
     * the file.
     */
    private fun delete(context: CommandContext<CommandSourceStack>): Int = change(context) { it.delete(name(context)) }

    private fun rename(context: CommandContext<CommandSourceStack>): Int =
        change(context) { it.rename(name(context), StringArgumentType.getString(context, NEW_NAME_ARGUMENT)) }

    private fun restrict(context: CommandContext<CommandSourceStack>): Int =
        change(context) { it.restrict(name(context), StringArgumentType.getString(context, KEY_ARGUMENT)) }

    private fun unrestrict(context: CommandContext<CommandSourceStack>): Int =
        change(context) { it.unrestrict(name(context)) }

    /**
     * Both the `accessibleWarp` and the `anyWarp` arguments are registered under NAME_ARGUMENT, so
     * this one reader works for every verb.
     */
    private fun name(context: CommandContext<CommandSourceStack>): String =
        StringArgumentType.getString(context, NAME_ARGUMENT)

    /** The position a `create` or a `move` asked to place: the given one, or the source's own. */
    private fun place(
        context: CommandContext<CommandSourceStack>,
        given: Placement.Given,
        action: (Warps, Location) -> WarpsChange,
    ): Int {
        val source = context.source
        // Without an explicit position, the location comes from the source's own player. A console
        // must therefore supply one, and is refused before `Placement.resolve` runs.
        if (given.pos.not() && source.player == null) return refuse(source, CommonMessages.IN_GAME_ONLY.with())
        val location = Placement.resolve(context, given)
        return change(context) { warps -> action(warps, location) }
    }

    /**
     * Every verb that can change the set. One read of the data, one transform, one write: a refusal answers
     * before anything touches the file, an application updates it and then reports.
     */
    private fun change(
        context: CommandContext<CommandSourceStack>,
        action: (Warps) -> WarpsChange,
    ): Int {
        val source = context.source
        // Both a missing file and unloaded content give the same UNAVAILABLE refusal.
        val file = runtime.worldData?.warps ?: return refuse(source, WarpsMessages.UNAVAILABLE.with())
        val data = file.content ?: return refuse(source, WarpsMessages.UNAVAILABLE.with())
        // The action receives the data read just above, and the result is written back from that
        // same snapshot.
        return when (val result = action(data.warps)) {
            is WarpsChange.Refused -> refuse(source, result.message)
            is WarpsChange.Applied -> {
                // `copy` replaces only the `warps` field, so any other content of the data is
                // written back unchanged.
                file.update(data.copy(warps = result.warps))
                // Successful changes are replied with `logged = true`, unlike refusals, which
                // `refuse` sends without it.
                runtime.messenger.reply(source, result.message, logged = true)
                1
            }
        }
    }

    // endregion

    private fun dataOf(): WarpsData? = runtime.worldData?.warps?.content

    /**
     * Returns a predicate that is checked lazily, once per key asked. Each key maps to its own
     * permission node through `WarpsNodes.access`.
     */
    private fun accessOf(source: CommandSourceStack): (String) -> Boolean =
        { key -> runtime.rights.has(source, WarpsNodes.access(key)) }

    /**
     * Every refusal path returns 0, so a caller can tell failure from the counts or the 1 returned
     * on success.
     */
    private fun refuse(source: CommandSourceStack, message: Message): Int {
        runtime.messenger.reply(source, message)
        return 0
    }

    /**
     * NAME and the three aliases are public, while the verb and argument names stay private to
     * this tree.
     */
    companion object {
        /** Name of the root command. */
        const val NAME = "warps"

        /** Root-level aliases, registered when the rules enable them. */
        const val WARP_ALIAS = "warp"
        const val SETWARP_ALIAS = "setwarp"
        const val DELWARP_ALIAS = "delwarp"

        private const val TELEPORT = "teleport"
        private const val LIST = "list"
        private const val CREATE = "create"
        private const val DELETE = "delete"
        private const val RENAME = "rename"
        private const val MOVE = "move"
        private const val RESTRICT = "restrict"
        private const val UNRESTRICT = "unrestrict"
        /**
         * Shared by the `accessibleWarp` and `anyWarp` arguments. Renaming it would break
         * `name(context)` for every verb.
         */
        private const val NAME_ARGUMENT = "name"
        private const val NEW_NAME_ARGUMENT = "newName"
        private const val KEY_ARGUMENT = "key"
        private const val TARGETS_ARGUMENT = "targets"
    }
}
