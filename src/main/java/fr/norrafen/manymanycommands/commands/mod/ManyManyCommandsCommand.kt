/*
 * Builds the mod's root Brigadier command and registers it under its name, and again under the
 * alias when the startup setting allows it. Each name gets its own tree. Access to the root is
 * gated by a requirement built from all mod and group nodes, and `reload` adds its own node check.
 * The bare command checks the status node only when it runs.
 */
package fr.norrafen.manymanycommands.commands.mod

import com.mojang.brigadier.CommandDispatcher
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.context.CommandContext
import com.mojang.brigadier.exceptions.CommandSyntaxException

import fr.norrafen.manymanycommands.ModRuntime
import fr.norrafen.manymanycommands.commands.groups.GroupsCommand
import fr.norrafen.manymanycommands.rules.groups.GroupsNodes
import fr.norrafen.manymanycommands.rules.message.MessageType
import fr.norrafen.manymanycommands.rules.mod.ModNodes

import net.minecraft.commands.CommandSourceStack
import net.minecraft.commands.Commands

/**
 * `/manymanycommands` (also registered as `/mmc` when the startup settings enable the alias):
 * shows the mod status, reloads the rule files with `reload`, and hosts the group and
 * permission branches built by [groups] ([GroupsCommand.groupBranch] and
 * [GroupsCommand.permissionBranch]).
 */
class ManyManyCommandsCommand(private val runtime: ModRuntime) {

    companion object {
        const val NAME = "manymanycommands"
        const val ALIAS: String = "mmc"
    }

    /**
     * Created once and shared by both trees, so the name and the alias reach the same group and
     * permission handlers.
     */
    private val groups = GroupsCommand(runtime)

    fun register(dispatcher: CommandDispatcher<CommandSourceStack>) {
        dispatcher.register(tree(NAME))
        if (runtime.startupSettings.mmcAlias) {
            dispatcher.register(tree(ALIAS))
        }
    }

    /**
     * Each call returns a fresh builder, so the name and the alias get separate nodes with
     * identical children.
     */
    private fun tree(name: String): LiteralArgumentBuilder<CommandSourceStack> {
        return Commands.literal(name)
            .requires(runtime.rights.requires(*(ModNodes.ALL + GroupsNodes.ALL).toTypedArray()))
            .executes(::showStatus)
            .then(
                Commands.literal("reload")
                    .requires(runtime.rights.requires(ModNodes.RELOAD))
                    .executes(::reload),
            )
            .then(groups.groupBranch())
            .then(groups.permissionBranch())
    }

    private fun showStatus(context: CommandContext<CommandSourceStack>): Int {
        // This check runs at execution rather than in `requires`, because the root must stay
        // reachable for `reload` and the group branches. A source without the status node gets the
        // dispatcher's unknown-command error.
        if (!runtime.rights.has(context.source, ModNodes.STATUS)) {
            throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand().create()
        }
        for (message in runtime.status()) {
            runtime.messenger.reply(context.source, message)
        }
        return 1
    }

    private fun reload(context: CommandContext<CommandSourceStack>): Int {
        for (message in runtime.reload()) {
            runtime.messenger.reply(context.source, message, message.type == MessageType.SUCCESS)
        }
        // Returns the number of valid rule files, so three files with one invalid returns 2.
        return runtime.files.count { it.isValid }
    }
}
