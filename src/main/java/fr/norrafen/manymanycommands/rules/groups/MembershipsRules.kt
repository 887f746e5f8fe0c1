/*
 * Converts the memberships file between its written form and per-player Membership data, and
 * checks the written form, each time by handing DataRules one per-entry step:
 * WrittenMembership.findings, WrittenMembership::value or WrittenMembership::of. countByGroup
 * counts players per group and skips those with a null group, which is what inGroup stores for the
 * default group.
 */
package fr.norrafen.manymanycommands.rules.groups

import fr.norrafen.manymanycommands.rules.data.DataRules
import fr.norrafen.manymanycommands.rules.data.FamilyData
import fr.norrafen.manymanycommands.rules.data.WrittenData
import fr.norrafen.manymanycommands.rules.file.FileFinding

object MembershipsRules {
    val fileName = DataRules.serverFileName("memberships")

    fun findings(written: WrittenData<WrittenMembership>): List<FileFinding> =
        DataRules.findings(written) { path, membership -> membership.findings(path) }

    fun data(written: WrittenData<WrittenMembership>): FamilyData<Membership> =
        DataRules.players(written, WrittenMembership::value)

    fun written(data: FamilyData<Membership>): WrittenData<WrittenMembership> =
        DataRules.written(data, WrittenMembership::of)

    /** Players per group name, members only. */
    fun countByGroup(data: FamilyData<Membership>): Map<String, Int> =
        data.players.values
            .mapNotNull { it.holdings.group }
            .groupingBy { it }
            .eachCount()
}
