package fr.norrafen.manymanycommands.game.permission

import fr.norrafen.manymanycommands.rules.data.FamilyData
import fr.norrafen.manymanycommands.rules.groups.GroupRights
import fr.norrafen.manymanycommands.rules.groups.Groups
import fr.norrafen.manymanycommands.rules.groups.Membership
import fr.norrafen.manymanycommands.rules.permission.PermissionNode
import net.minecraft.commands.CommandSourceStack

/**
 * Answers from the membership and group data through the [GroupRights] verdict. The data is
 * looked up anew on every call.
 */
class InternalPermissionSource(
    private val groups: () -> Groups,
    private val memberships: () -> FamilyData<Membership>?,
) : PermissionSource {
    /** Abstains for sources that are not players. */
    override fun verdict(source: CommandSourceStack, node: PermissionNode): Boolean? {
        // Sources without a player, such as the console, abstain here rather than being denied.
        val player = source.player ?: return null
        // Missing data or no entry for this player gives null, yet the verdict still runs, with
        // effective receiving a null group.
        val membership = memberships()?.get(player.uuid)?.holdings
        return GroupRights.verdict(membership, groups().effective(membership?.group), node)
    }
}
