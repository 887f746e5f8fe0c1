package fr.norrafen.manymanycommands.game.permission

import fr.norrafen.manymanycommands.rules.permission.PermissionNode
import net.minecraft.commands.CommandSourceStack

/**
 * Answers whether [source] holds a permission node. Abstaining (null) is a valid answer: the
 * caller decides what silence means.
 */
fun interface PermissionSource {
    /**
     * Return null to abstain. False is an explicit denial, not silence.
     */
    fun verdict(source: CommandSourceStack, node: PermissionNode): Boolean?

    companion object {
        /** Never has an opinion. */
        val SILENT: PermissionSource = PermissionSource { _, _ -> null }
    }
}
