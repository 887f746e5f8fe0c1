package fr.norrafen.manymanycommands.game.permission

import fr.norrafen.manymanycommands.rules.permission.PermissionNode
import net.minecraft.commands.CommandSourceStack
import net.minecraft.commands.Commands
import java.util.function.Predicate

/**
 * Permission checks with the configured source plugged in.
 */
class Rights(private val permissionSource: PermissionSource) {
    /** Lets the node weigh the source's verdict against the gamemaster permission level. */
    fun has(source: CommandSourceStack, node: PermissionNode): Boolean =
        node.isGranted(
            permissionSource.verdict(source, node),
            Commands.LEVEL_GAMEMASTERS.check(source.permissions()),
        )

    /**
     * ANY of the nodes opens the command. Empty grants nobody.
     */
    fun requires(vararg nodes: PermissionNode): Predicate<CommandSourceStack> =
        Predicate { source -> nodes.any { has(source, it) } }
}
