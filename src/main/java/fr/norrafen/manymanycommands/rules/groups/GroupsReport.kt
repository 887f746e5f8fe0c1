package fr.norrafen.manymanycommands.rules.groups

import fr.norrafen.manymanycommands.rules.data.FamilyData
import fr.norrafen.manymanycommands.rules.message.Message

/** The groups lines of the status and reload reports: what the memberships and groups name in vain. */
object GroupsReport {
    /**
     * The groups that memberships name and [groups] doesn't define, with their member count, then the
     * groups' rule sets that [ruleSetsOf] their family doesn't hold.
     */
    fun lines(
        groups: Groups,
        memberships: FamilyData<Membership>?,
        ruleSetsOf: (String) -> Set<String>,
    ): List<Message> = buildList {
        // Without memberships there are no counts, and only the rule-set lines can appear.
        val counts = memberships?.let(MembershipsRules::countByGroup).orEmpty()
        // Groups are sorted by name so the report keeps the same order from run to run.
        for ((name, count) in counts.toSortedMap()) {
            if (groups.get(name) != null) continue
            // A count of 1 takes the singular message; 2 and more take the plural.
            val situation = if (count == 1) GroupsMessages.STATUS_MISSING_GROUP_ONE else GroupsMessages.STATUS_MISSING_GROUP_MANY
            add(situation.with(name, count))
        }
        for ((name, group) in groups.groups) {
            for ((family, set) in group.ruleSets) {
                // A family left unset (null) names no rule set and is never reported.
                if (set != null && set !in ruleSetsOf(family)) add(GroupsMessages.STATUS_MISSING_RULE_SET.with(name, family, set))
            }
        }
    }
}
