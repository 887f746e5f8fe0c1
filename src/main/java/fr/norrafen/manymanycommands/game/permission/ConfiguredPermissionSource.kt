package fr.norrafen.manymanycommands.game.permission

import fr.norrafen.manymanycommands.rules.permission.PermissionNode
import net.minecraft.commands.CommandSourceStack

/**
 * Delegates to the internal or the external source, asking [usesInternal] anew on every verdict.
 */
class ConfiguredPermissionSource(
    private val usesInternal: () -> Boolean,
    private val internal: PermissionSource,
    private val external: PermissionSource,
) : PermissionSource {
    /**
     * The setting is read on each check, so a change applies to the next verdict. A null from the
     * chosen source is passed on unchanged.
     */
    override fun verdict(source: CommandSourceStack, node: PermissionNode): Boolean? =
        (if (usesInternal()) internal else external).verdict(source, node)
}
