/*
 * Holds one player's membership as written in a data file, with every field nullable, and converts
 * it to and from a PlayerEntry of Membership. findings reports problems in the written form, value
 * builds the entry, and of writes an entry back.
 */
package fr.norrafen.manymanycommands.rules.groups

import fr.norrafen.manymanycommands.rules.common.CommonMessages
import fr.norrafen.manymanycommands.rules.common.NameRules
import fr.norrafen.manymanycommands.rules.data.PlayerEntry
import fr.norrafen.manymanycommands.rules.file.FileFinding
import fr.norrafen.manymanycommands.rules.file.FindingPath
import fr.norrafen.manymanycommands.rules.ruleset.notAllowed

data class WrittenMembership(
    val name: String?,
    val group: String?,
    val allow: List<String>?,
    val deny: List<String>?,
) {

    fun findings(path: String): List<FileFinding> = buildList {
        // A null group gives no finding; only a non-null group that isLowercaseName rejects is
        // reported.
        group?.takeUnless { NameRules.isLowercaseName(it) }?.let {
            add(notAllowed(FindingPath.property(path, GROUP_KEY), it, CommonMessages.ALLOWED_LOWERCASE_NAME.with()))
        }
        val allowPath = FindingPath.property(path, ALLOW_KEY)
        addAll(NodeLists.findings(allowPath, allow.orEmpty(), ruleSetsAllowed = true, emptyList()))
        val denyPath = FindingPath.property(path, DENY_KEY)
        // Deny entries are checked against the allow list.
        addAll(NodeLists.findings(denyPath, deny.orEmpty(), ruleSetsAllowed = true, allow.orEmpty()))
    }

    /**
     * The default group is stored as null, and duplicate allow or deny entries collapse into sets.
     */
    fun value(): PlayerEntry<Membership> = PlayerEntry(
        name = name,
        holdings = Membership(
            group = group.takeUnless { it == Groups.DEFAULT_GROUP },
            allow = allow.orEmpty().toSet(),
            deny = deny.orEmpty().toSet(),
        ),
    )

    companion object {
        const val GROUP_KEY = "group"
        const val ALLOW_KEY = "allow"
        const val DENY_KEY = "deny"

        // Empty allow or deny sets become null rather than empty lists.
        fun of(entry: PlayerEntry<Membership>) = WrittenMembership(
            name = entry.name,
            group = entry.holdings.group,
            allow = entry.holdings.allow.toList().ifEmpty { null },
            deny = entry.holdings.deny.toList().ifEmpty { null },
        )
    }
}
