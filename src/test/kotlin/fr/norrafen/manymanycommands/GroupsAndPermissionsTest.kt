/*
 * Checks how a player's group, personal allow and deny entries and the permission source combine
 * to decide which command nodes and which rule set apply. The first three tests script console
 * lines through TestServer and look for substrings in the printed output. They restart the server
 * on the same directory to show that memberships and settings are read back. The last three tests
 * call GroupRights, NodeCatalog and HomesRules directly. vipRules writes groups.json and
 * rules/homes.json, so it has to run before the server it configures starts.
 */
package fr.norrafen.manymanycommands

import fr.norrafen.manymanycommands.rules.back.BackNodes
import fr.norrafen.manymanycommands.rules.groups.GroupDefinition
import fr.norrafen.manymanycommands.rules.groups.GroupRights
import fr.norrafen.manymanycommands.rules.groups.Membership
import fr.norrafen.manymanycommands.rules.homes.HomesNodes
import fr.norrafen.manymanycommands.rules.homes.HomesRules
import fr.norrafen.manymanycommands.rules.permission.NodeCatalog
import fr.norrafen.manymanycommands.rules.permission.RuleSetNode
import fr.norrafen.manymanycommands.rules.ruleset.WrittenRules
import fr.norrafen.manymanycommands.rules.teleport.BypassNodes
import fr.norrafen.manymanycommands.rules.warps.WarpsNodes
import fr.norrafen.manymanycommands.rules.warps.WarpsRules
import java.nio.file.Path
import kotlin.io.path.readText
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class GroupsAndPermissionsTest {

    /**
     * Each part must be a substring of at least one output line. Parts may match the same line or
     * different lines, and their order is not checked.
     */
    private fun assertIn(out: List<String>, vararg parts: String) =
        parts.forEach { part -> assertTrue(out.any { part in it }, "'$part' not in $out") }

    /**
     * Writes a single group, vip, that selects the homes rule set "vip" (max-homes 2) and denies
     * manymanycommands.back. The default text is spliced raw into the default set's object, so
     * callers pass comma-separated JSON members or an empty string.
     */
    private fun vipRules(dir: Path, default: String) {
        TestServer.config(dir, "groups.json",
            """{"schema-version": 1, "groups": {"vip": {"rules": {"homes": "vip"}, "deny": ["manymanycommands.back"]}}}""")
        TestServer.config(dir, "rules/homes.json",
            """{"schema-version": 1, "rules": {"default": {$default}, "vip": {"max-homes": 2}}}""")
    }

    /**
     * Bob, moved into vip, can create a and b, but c is refused with the vip limit of 2 instead of
     * the default 1. An unknown group or an unknown player is rejected. The second server must
     * find Bob still in vip before reset moves him back to default.
     */
    @Test
    fun `group set gives the group's rule set and is kept over a restart`(@TempDir dir: Path) {
        vipRules(dir, """"max-homes": 1""")
        TestServer(dir).use { s ->
            assertIn(s.run("join Alice op", "join Bob", "Alice: /mmc group set Bob vip", "Alice: /mmc group set Bob gold",
                "Alice: /mmc group set Nobody vip", "Bob: /homes create a", "Bob: /homes create b", "Bob: /homes create c"),
                "Bob is now in group vip", "Unknown group: gold", "Unknown player: Nobody", "Home b created", "only have 2 homes")
        }
        // Runs after the first server is closed, so the membership must already be on disk in
        // memberships.json.
        assertTrue("\"vip\"" in dir.resolve("config/manymanycommands/data/memberships.json").readText())
        TestServer(dir).use { s ->
            assertIn(s.run("join Alice op", "Alice: /mmc group of Bob", "Alice: /mmc group info vip",
                "Alice: /mmc group reset Bob", "Alice: /mmc group list"),
                "Bob is in group vip", "Rule set for homes: vip", "Members: Bob", "Bob is now in group default", "vip: 0 members")
        }
    }

    @Test
    fun `personal allow and deny win over the group, unknown nodes refused`(@TempDir dir: Path) {
        vipRules(dir, "")
        // vip denies back, so Bob's /back is rejected as a command, which the "<--[HERE]" marker
        // shows. In the next step a personal allow lets the command run, and it reports that there
        // is no stored position.
        TestServer(dir).use { s ->
            assertIn(s.run("join Alice op", "join Bob", "Alice: /mmc group set Bob vip", "Bob: /back"), "back<--[HERE]")
            assertIn(s.run("Alice: /mmc permission allow Bob manymanycommands.back", "Bob: /back"), "no position to go back")
            // A personal deny removes a node that neither the group nor the default takes away.
            assertIn(s.run("Alice: /mmc permission deny Bob manymanycommands.homes.create", "Bob: /homes create a"),
                "homes create a<--[HERE]")
            assertIn(s.run("Alice: /mmc permission list Bob"),
                "Allowed: manymanycommands.back", "Denied: manymanycommands.homes.create")
            // Unset drops the personal deny, so creating works again. A node outside the catalog
            // is refused, and so is a rule-set node for "gold", a set homes.json does not define.
            assertIn(s.run("Alice: /mmc permission unset Bob manymanycommands.homes.create", "Bob: /homes create a",
                "Alice: /mmc permission allow Bob manymanycommands.nope",
                "Alice: /mmc permission allow Bob manymanycommands.rules.homes.gold"),
                "Home a created", "Unknown node: manymanycommands.nope", "Unknown node: manymanycommands.rules.homes.gold")
        }
    }

    @Test
    fun `admins bypass delay, cooldown and quota, the external source leaves each node to its default`(@TempDir dir: Path) {
        // The default set has a 1-second delay, a 60-second cooldown and 1 use per 3600 seconds.
        // Alice reaches home a twice in a row, so as op she skips the delay, the cooldown and the
        // quota, while Bob gets the countdown.
        vipRules(dir, """"max-homes": 1, "delay": 1, "cooldown": 60, "quota": {"uses": 1, "period": 3600}""")
        TestServer(dir).use { s ->
            val out = s.run("join Alice op", "join Bob", "Alice: /homes create a", "Alice: /homes teleport a",
                "Alice: /homes teleport a", "Bob: /homes create b", "Bob: /homes teleport b")
            assertEquals(2, out.count { "You arrived at home a" in it })
            assertIn(out, "[Bob] action bar gold: Teleporting in 1 second")
            // A personal deny of bypass.delay makes the operator wait like everyone else.
            assertIn(s.run("Alice: /mmc permission deny Alice manymanycommands.bypass.delay", "Alice: /homes teleport a"),
                "[Alice] action bar gold: Teleporting in 1 second")
            // These entries are stored only to show that the external source ignores them after
            // the restart.
            s.run("Alice: /mmc permission deny Bob manymanycommands.homes.create",
                "Alice: /mmc permission allow Bob manymanycommands.rules.homes.vip")
        }
        // Written between the two servers, so it takes effect on the next start.
        TestServer.config(dir, "settings.json", """{"schema-version": 1, "permission-source": "external"}""")
        TestServer(dir).use { s ->
            val out = s.run("join Alice op", "join Bob", "Bob: /homes create c", "Alice: /homes teleport a",
                "Alice: /mmc group list")
            // Bob already has home b and is refused c with the default limit of 1. Neither his
            // personal deny of homes.create nor his personal vip rule set applies under the
            // external source, and group commands report that groups are inactive.
            assertIn(out, "Bob] chat red: You can only have 1 home", "You arrived at home a", "Groups are inactive")
        }
    }

    /**
     * verdict answers true, false or null for no decision. A personal deny beats a group allow,
     * and a personal allow beats a group deny. The group's own rule sets count as allowed. Holding
     * a personal homes set gold turns the group's homes vip to false, while the group's warps vip
     * stays true.
     */
    @Test
    fun `group ladder - personal verdict, own rule set, group verdict, group rule set`() {
        val group = GroupDefinition(mapOf("homes" to "vip", "warps" to "vip"),
            allow = setOf(BackNodes.BACK.name), deny = setOf(HomesNodes.CREATE.name))
        val vip = HomesRules.setNode("vip")
        val gold = HomesRules.setNode("gold")
        assertEquals(true, GroupRights.verdict(null, group, BackNodes.BACK))
        assertEquals(false, GroupRights.verdict(null, group, HomesNodes.CREATE))
        assertNull(GroupRights.verdict(null, group, HomesNodes.DELETE))
        assertEquals(false, GroupRights.verdict(Membership(deny = setOf(BackNodes.BACK.name)), group, BackNodes.BACK))
        assertEquals(true, GroupRights.verdict(Membership(allow = setOf(HomesNodes.CREATE.name)), group, HomesNodes.CREATE))
        assertEquals(true, GroupRights.verdict(null, group, vip))
        assertNull(GroupRights.verdict(null, group, gold))
        val own = Membership(allow = setOf(gold.name))
        assertEquals(true, GroupRights.verdict(own, group, gold))
        assertEquals(false, GroupRights.verdict(own, group, vip))
        assertEquals(true, GroupRights.verdict(own, group, WarpsRules.setNode("vip")))
    }

    /**
     * parse maps a node name to its node object and returns null for anything it does not accept.
     */
    @Test
    fun `node catalog parses fixed, warp access and rule-set nodes only`() {
        assertEquals(HomesNodes.CREATE, NodeCatalog.parse("manymanycommands.homes.create"))
        assertEquals(BypassNodes.QUOTA, NodeCatalog.parse("manymanycommands.bypass.quota"))
        assertEquals(WarpsNodes.access("gold"), NodeCatalog.parse("manymanycommands.warps.access.gold"))
        assertEquals(HomesRules.setNode("vip"), NodeCatalog.parse("manymanycommands.rules.homes.vip"))
        // ruleSetOf splits a rules node into its kind and set name, and returns null for nodes of
        // any other shape.
        assertEquals(RuleSetNode("tpa", "vip"), NodeCatalog.ruleSetOf("manymanycommands.rules.tpa.vip"))
        assertNull(NodeCatalog.ruleSetOf("manymanycommands.homes.player.create"))
        // Rejected in turn: an unknown kind, a set name in upper case, a missing set name, an
        // extra segment, another prefix and an unknown fixed node.
        listOf("manymanycommands.rules.nope.vip", "manymanycommands.rules.homes.Vip", "manymanycommands.rules.homes",
            "manymanycommands.rules.homes.vip.x", "other.rules.homes.vip", "manymanycommands.homes.nope")
            .forEach { assertNull(NodeCatalog.parse(it), it) }
    }

    /**
     * setFor tries the sets in declared order and returns the first one the predicate holds. If
     * none is held, it returns default.
     */
    @Test
    fun `setFor picks the first held set in file order, else the default`() {
        val rules = HomesRules.values(WrittenRules(sets = mapOf("default" to mapOf("max-homes" to 1L),
            "vip" to mapOf("max-homes" to 5L), "gold" to mapOf("max-homes" to 7L))))
        // Builds the predicate from set names: a node counts as held when it equals the rule-set
        // node of one of those names.
        fun maxFor(vararg held: String) =
            HomesRules.setFor(rules) { node -> held.any { HomesRules.setNode(it) == node } }[HomesRules.maxHomes]
        assertEquals(1L, maxFor())
        // silver is not a defined set, so the default limit of 1 applies.
        assertEquals(1L, maxFor("silver"))
        assertEquals(7L, maxFor("gold"))
        // vip is declared before gold, so holding both gives vip's 5 instead of gold's 7.
        assertEquals(5L, maxFor("gold", "vip"))
    }
}
