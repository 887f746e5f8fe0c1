package fr.norrafen.manymanycommands.game.permission

import fr.norrafen.manymanycommands.rules.permission.PermissionNode
import net.fabricmc.fabric.api.util.TriState
import net.minecraft.commands.CommandSourceStack
import net.minecraft.resources.Identifier

/** Asks the source's own permission check for the node; an undecided answer stays unknown. */
object ExternalPermissionSource : PermissionSource {
    override fun verdict(source: CommandSourceStack, node: PermissionNode): Boolean? =
        when (source.checkPermission(Identifier.parse(node.identifier))) {
            TriState.TRUE -> true
            TriState.FALSE -> false
            // DEFAULT becomes null, not false, so the node's own fallback decides.
            TriState.DEFAULT -> null
        }
}
