package fr.norrafen.manymanycommands.commands.groups

import com.mojang.brigadier.arguments.StringArgumentType
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.builder.RequiredArgumentBuilder
import com.mojang.brigadier.context.CommandContext
import fr.norrafen.manymanycommands.ModRuntime
import fr.norrafen.manymanycommands.rules.data.FamilyData
import fr.norrafen.manymanycommands.rules.groups.GroupsAdmin
import fr.norrafen.manymanycommands.rules.groups.GroupsMessages
import fr.norrafen.manymanycommands.rules.groups.GroupsNodes
import fr.norrafen.manymanycommands.rules.groups.GroupsOutcome
import fr.norrafen.manymanycommands.rules.groups.Membership
import fr.norrafen.manymanycommands.rules.message.Message
import fr.norrafen.manymanycommands.rules.permission.NodeCatalog
import fr.norrafen.manymanycommands.rules.permission.PermissionNode
import fr.norrafen.manymanycommands.rules.players.PlayerRef
import java.util.function.Predicate
import net.minecraft.commands.CommandSourceStack
import net.minecraft.commands.Commands
import net.minecraft.commands.SharedSuggestionProvider

/**
 * The groups and permissions admin surface: `group …` and `permission …`. Each branch and leaf is
 * gated by its permission node.
 *
 * The memberships and the player registry are read from [ModRuntime]'s `serverData` at run time;
 * group names are tab-completed from the runtime's groups.
 */
class GroupsCommand(private val runtime: ModRuntime) {

    /** The `group …` branch: list / info / set / reset / of. */
    fun groupBranch(): LiteralArgumentBuilder<CommandSourceStack> =
        Commands.literal(GROUP)
            .requires(runtime.rights.requires(*GroupsNodes.GROUP.toTypedArray()))
            .then(Commands.literal("list")
                .requires(requires(GroupsNodes.GROUP_LIST))
                .executes { list(it) })
            .then(Commands.literal("info")
                .requires(requires(GroupsNodes.GROUP_INFO))
                .then(group().executes { info(it) }))
            .then(Commands.literal("set")
                .requires(requires(GroupsNodes.GROUP_SET))
                .then(player().then(group().executes { set(it) })))
            .then(Commands.literal("reset")
                .requires(requires(GroupsNodes.GROUP_RESET))
                .then(player().executes { reset(it) }))
            .then(Commands.literal("of")
                .requires(requires(GroupsNodes.GROUP_OF))
                .then(player().executes { of(it) }))

    /** The `permission …` branch: allow / deny / unset / list. */
    fun permissionBranch(): LiteralArgumentBuilder<CommandSourceStack> =
        Commands.literal(PERMISSION)
            .requires(runtime.rights.requires(*GroupsNodes.PERMISSION.toTypedArray()))
            .then(Commands.literal("allow")
                .requires(requires(GroupsNodes.PERMISSION_ALLOW))
                .then(player().then(node().executes { allow(it) })))
            .then(Commands.literal("deny")
                .requires(requires(GroupsNodes.PERMISSION_DENY))
                .then(player().then(node().executes { deny(it) })))
            .then(Commands.literal("unset")
                .requires(requires(GroupsNodes.PERMISSION_UNSET))
                .then(player().then(node().executes { unset(it) })))
            .then(Commands.literal("list")
                .requires(requires(GroupsNodes.PERMISSION_LIST))
                .then(player().executes { permissions(it) }))

    /** Checks the source against a single [node] through the runtime's rights. */
    private fun requires(node: PermissionNode): Predicate<CommandSourceStack> =
        runtime.rights.requires(node)

    // --- argument builders ---

    /** The target player, given as a name. */
    private fun player(): RequiredArgumentBuilder<CommandSourceStack, String> =
        Commands.argument(PLAYER_ARGUMENT, StringArgumentType.word())
            .suggests { context, builder ->
                val names = context.source.server.playerList.players.map { it.scoreboardName }
                // Only players currently online are suggested. The argument accepts any single
                // word, and withPlayer decides whether it names a player.
                SharedSuggestionProvider.suggest(names, builder)
            }

    /** A group's name, tab-completed from the runtime's groups. */
    private fun group(): RequiredArgumentBuilder<CommandSourceStack, String> =
        Commands.argument(GROUP_ARGUMENT, StringArgumentType.word())
            .suggests { _, builder -> SharedSuggestionProvider.suggest(runtime.groups.names, builder) }

    /** A node name, tab-completed from the catalog plus every node a rule uses. */
    private fun node(): RequiredArgumentBuilder<CommandSourceStack, String> =
        Commands.argument(NODE_ARGUMENT, StringArgumentType.word())
            .suggests { _, builder ->
                val names = NodeCatalog.FIXED.map { it.name } + runtime.ruleSetNodeNames()
                // Suggestions cover the fixed catalog plus the nodes the rule sets use, so
                // rule-only nodes can be completed too. Any word is still accepted, and
                // GroupsAdmin judges it.
                SharedSuggestionProvider.suggest(names, builder)
            }

    // --- executes ---

    /** `group list` — replies with every line the admin lists. */
    private fun list(context: CommandContext<CommandSourceStack>): Int =
        withMemberships(context.source) { data ->
            for (line in GroupsAdmin.list(runtime.groups, data, runtime.serverData.players.content))
                runtime.messenger.reply(context.source, line)
            // The result is the number of groups, not the number of lines replied. With 3 groups
            // it is 3, however many lines the listing produced.
            runtime.groups.names.size
        }

    /** `group info <group>` — details about the group. */
    private fun info(context: CommandContext<CommandSourceStack>): Int =
        withMemberships(context.source) { data ->
            answer(context.source, GroupsAdmin.info(
                StringArgumentType.getString(context, GROUP_ARGUMENT), runtime.groups, data,
                runtime.serverData.players.content))
        }

    /** `group set <player> <group>` — move the player to the group. */
    private fun set(context: CommandContext<CommandSourceStack>): Int =
        withMemberships(context.source) { data ->
            withPlayer(context) { player ->
                answer(context.source, GroupsAdmin.set(player,
                    StringArgumentType.getString(context, GROUP_ARGUMENT), runtime.groups, data))
            }
        }

    /** `group reset <player>` — reset the player's group. */
    private fun reset(context: CommandContext<CommandSourceStack>): Int =
        withMemberships(context.source) { data ->
            withPlayer(context) { player -> answer(context.source, GroupsAdmin.reset(player, data)) }
        }

    /** `group of <player>` — report the player's group. */
    private fun of(context: CommandContext<CommandSourceStack>): Int =
        withMemberships(context.source) { data ->
            withPlayer(context) { player ->
                runtime.messenger.reply(context.source,
                    GroupsAdmin.of(player, runtime.groups, data))
                // Once the player resolves, this always succeeds with 1. The reply comes straight
                // from GroupsAdmin.of rather than through a GroupsOutcome.
                1
            }
        }

    /** `permission allow <player> <node>` — grant an individual allow. */
    private fun allow(context: CommandContext<CommandSourceStack>): Int =
        withMemberships(context.source) { data ->
            withPlayer(context) { player ->
                answer(context.source,
                    GroupsAdmin.allow(player, node(context), data, runtime::hasRuleSet))
            }
        }

    /** `permission deny <player> <node>` — grant an individual deny. */
    private fun deny(context: CommandContext<CommandSourceStack>): Int =
        withMemberships(context.source) { data ->
            withPlayer(context) { player ->
                answer(context.source,
                    GroupsAdmin.deny(player, node(context), data, runtime::hasRuleSet))
            }
        }

    /** `permission unset <player> <node>` — drop any individual grant. */
    private fun unset(context: CommandContext<CommandSourceStack>): Int =
        withMemberships(context.source) { data ->
            withPlayer(context) { player ->
                answer(context.source, GroupsAdmin.unset(player, node(context), data))
            }
        }

    /** `permission list <player>` — the player's individual permissions. */
    private fun permissions(context: CommandContext<CommandSourceStack>): Int =
        withMemberships(context.source) { data ->
            withPlayer(context) { player ->
                for (line in GroupsAdmin.permissions(player, data))
                    runtime.messenger.reply(context.source, line)
                // The count of the player's individual grants, allows plus denies. For example, 2
                // allows and 1 deny give 3. A player with no membership entry gives 0, even though
                // lines were still replied.
                data.get(player.id)?.holdings?.let { it.allow.size + it.deny.size } ?: 0
            }
        }

    /** The node name the command was given. */
    private fun node(context: CommandContext<CommandSourceStack>): String =
        StringArgumentType.getString(context, NODE_ARGUMENT)

    // --- plumbing ---

    /** Reads the memberships, refusing when internal rights are unused or the memberships are missing. */
    private fun withMemberships(source: CommandSourceStack, block: (FamilyData<Membership>) -> Int): Int {
        // This is checked before the memberships are read. When internal rights are off, the
        // source gets INACTIVE even if memberships are loaded.
        if (!runtime.usesInternalRights)
            return refuse(source, GroupsMessages.INACTIVE.with())
        // A null content means the memberships are not available, and every command in both
        // branches refuses with UNAVAILABLE.
        val memberships = runtime.serverData.memberships.content
            ?: return refuse(source, GroupsMessages.UNAVAILABLE.with())
        return block(memberships)
    }

    /** Resolves the `player` argument against the server, refusing when it can't be resolved. */
    private fun withPlayer(context: CommandContext<CommandSourceStack>, block: (PlayerRef) -> Int): Int {
        // The raw text is kept so the refusal can echo exactly what was typed.
        val typed = StringArgumentType.getString(context, PLAYER_ARGUMENT)
        // Resolution is left to the runtime. A name that is suggested or typed still fails here if
        // the runtime cannot resolve it.
        val player = runtime.resolvePlayer(context.source.server, typed)
            ?: return refuse(context.source, GroupsMessages.UNKNOWN_PLAYER.with(typed))
        return block(player)
    }

    /** Plays out a [GroupsOutcome]: stores a change and replies, replies for everything else. */
    private fun answer(source: CommandSourceStack, outcome: GroupsOutcome): Int = when (outcome) {
        is GroupsOutcome.Refused -> refuse(source, outcome.message)
        is GroupsOutcome.Shown -> {
            // A Shown outcome counts as success with 1, even when it carries no messages.
            for (line in outcome.messages) runtime.messenger.reply(source, line)
            1
        }
        is GroupsOutcome.Changed -> {
            // A change only takes effect once its new memberships are stored here, before the
            // reply is sent. The branches never write data themselves, so every persisted change
            // goes through this line.
            runtime.serverData.memberships.update(outcome.data)
            runtime.messenger.reply(source, outcome.message, true)
            1
        }
    }

    /** Replies with [message] and returns the Brigadier failure code. */
    private fun refuse(source: CommandSourceStack, message: Message): Int {
        runtime.messenger.reply(source, message)
        // A refusal returns 0, while every handled success in this class returns at least 1. The
        // exceptions are `permission list` and `group list`, whose counts can be 0.
        return 0
    }

    /**
     * GROUP and GROUP_ARGUMENT share the text "group". One names a literal and the other an
     * argument, and getString looks up only arguments, so the two do not clash.
     */
    companion object {
        const val GROUP = "group"
        const val PERMISSION = "permission"
        private const val PLAYER_ARGUMENT = "player"
        private const val GROUP_ARGUMENT = "group"
        private const val NODE_ARGUMENT = "node"
    }
}
