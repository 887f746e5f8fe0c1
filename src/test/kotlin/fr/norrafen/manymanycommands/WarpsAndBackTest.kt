/*
 * End-to-end tests of the warp and /back commands, each run on a TestServer rooted in a JUnit
 * temporary directory. A test first writes rule or group files with TestServer.config, then opens
 * a server and feeds it scripted lines. Each line is a join, move, kill or wait step, or a command
 * typed by a named player or, without a prefix, by the console. The output lines are checked with
 * has and lacks. To test persistence, a test closes the server, reads the world JSON, and opens a
 * second server on the same directory.
 */
package fr.norrafen.manymanycommands

import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.readText
import kotlin.io.path.writeText
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.io.TempDir

class WarpsAndBackTest {
    @TempDir
    lateinit var dir: Path

    /**
     * Fails if any output line contains part; the message shows every line, which helps to find
     * the cause.
     */
    private fun List<String>.lacks(part: String) = assertTrue(none { part in it }, "unexpected '$part' in $this")

    /**
     * The saved JSON of one feature; for example, world("warps") resolves to
     * dir/world/manymanycommands/warps.json.
     */
    private fun world(family: String) = dir.resolve("world/manymanycommands/$family.json")

    @Test
    fun `warps are created, travelled to, sent to and kept over a restart`() {
        // Zero delay and cooldown let the scripted teleports follow one another at once.
        TestServer.config(dir, "rules/warps.json", """{"rules": {"default": {"delay": 0, "cooldown": 0}}}""")
        TestServer(dir).use {
            it.run("join Alice op", "join Bob", "Alice: /setwarp spawn 10 64 10", "Alice: /warps create farm",
                "Bob: /warps", "Bob: /warp spawn", "/warps teleport farm @a", "Alice: /warps move farm 20 64 20",
                "Alice: /warps rename farm ranch", "Alice: /delwarp spawn",
            ).has("Warp spawn created in $OVERWORLD at 10 64 10", "Warps (2):", "- farm {click: /warps teleport farm}",
                "You arrived at warp spawn", "[Bob] chat gold: You were sent to warp farm", "2 players sent to warp farm",
                "Warp farm moved to $OVERWORLD at 20 64 20", "Warp farm renamed to ranch", "Warp spawn deleted")
        }
        // Read after close, so the rename must already have been written to disk.
        assertTrue("\"ranch\"" in world("warps").readText())
        // The fresh server sees only ranch, so both the delete and the rename survived the
        // restart.
        TestServer(dir).use { it.run("join Bob", "Bob: /warps").has("Warps (1):", "- ranch {") }
    }

    @Test
    fun `back returns to the last recorded position and its quota is kept over a restart`() {
        TestServer.config(dir, "rules/warps.json", """{"rules": {"default": {"delay": 0, "cooldown": 0}}}""")
        // A quota of one /back per 3600-long period, which makes the second /back after the
        // restart the one refused.
        TestServer.config(dir, "rules/back.json",
            """{"rules": {"default": {"delay": 0, "cooldown": 0, "quota": {"uses": 1, "period": 3600}}}}""")
        TestServer(dir).use {
            // The first /back has nothing recorded yet. The warp from 40 64 40 records that spot,
            // and the home created afterwards reports where /back left Bob.
            it.run("join Bob", "/warps create spawn 0 64 0", "Bob: /back", "move Bob 40 64 40", "Bob: /warp spawn",
                "Bob: /back", "Bob: /homes create probe",
            ).has("You have no position to go back to", "You are back at your previous position", "at 40 64 40")
        }
        // The single /back use is persisted, which is what the second server reads.
        assertTrue("\"uses\": 1" in world("back").readText())
        TestServer(dir).use {
            // This is a new session, but the quota is already spent from the saved file, so /back
            // is refused.
            it.run("join Bob", "Bob: /warp spawn", "Bob: /back").has("Limit of 1 /back reached")
        }
    }

    @Test
    fun `warps refuse absent, restricted, taken, unreachable names and forbidden departures`() {
        // No cooldown is set here, so Bob's repeated warp attempts rely on the default.
        TestServer.config(dir, "rules/warps.json",
            """{"rules": {"default": {"delay": 0, "forbidden-departure-dimensions": ["$NETHER"]}}}""")
        // Lets every default player reach warps whose key is "all".
        TestServer.config(dir, "groups.json",
            """{"groups": {"default": {"allow": ["manymanycommands.warps.access.all"]}}}""")
        // key is spliced in raw, so callers pass either a quoted string or null.
        fun warp(dimension: String, key: String) =
            """{"dimension": "$dimension", "x": 1, "y": 64, "z": 1, "yaw": 0, "pitch": 0, "key": $key}"""
        // Seeds the warps file before any server opens: pub is keyed all, vip is keyed vip, and
        // far is in a dimension no server has, with no key.
        world("warps").apply { parent.createDirectories() }.writeText("""{"warps": {"pub": ${warp(OVERWORLD, "\"all\"")},
            "vip": ${warp(OVERWORLD, "\"vip\"")}, "far": ${warp("mymod:void", "null")}}}""")
        TestServer(dir).use {
            // Bob lacks the vip permission, so vip must be both hidden from the list and reported
            // as absent.
            val before = it.run("join Alice op", "join Bob", "Bob: /warps", "Bob: /warp vip")
            before.has("Warps (2):", "- far {", "- pub {", "There is no warp named vip")
            before.lacks("- vip")
            // After the grant, the script checks each refusal in turn: an unknown dimension, a
            // missing name, a taken name, a dotted name and the key VIP. The console's own
            // teleport gets its error in red, and a departure from the nether is refused.
            it.run("/mmc permission allow Bob manymanycommands.warps.access.vip", "Bob: /warps list", "Bob: /warp far",
                "Alice: /warps teleport nope", "Alice: /warps create pub",
                "Alice: /warps create bad.name", "Alice: /warps restrict pub VIP", "Alice: /warps list",
                "/warps teleport far Bob", "move Alice 0 64 0 $NETHER", "Alice: /warp pub",
            ).has("[Bob] chat gold: - vip {", "The dimension mymod:void of warp far doesn't exist",
                "There is no warp named nope", "A warp named pub already exists", "Invalid name", "Invalid key",
                "- vip (key: vip)", "[console] chat red: The dimension mymod:void", "You can't use warps from $NETHER")
        }
    }

    @Test
    fun `back records each source only while the rule enables it`() {
        TestServer(dir).use {
            // Under the default back rule, a death at 30 64 30 is not recorded but being sent from
            // 40 64 40 is, so p1 lands at 40 64 40.
            it.run("join Alice op", "/warps create spawn 0 64 0", "move Alice 30 64 30", "kill Alice",
                "Alice: /back", "move Alice 40 64 40", "/warps teleport spawn Alice", "Alice: /back",
                "Alice: /warps create p1",
            ).has("You have no position to go back to", "Warp p1 created in $OVERWORLD at 40 64 40")
            // Written while the server runs; the next script reloads so that the new sources take
            // effect.
            TestServer.config(dir, "rules/back.json",
                """{"rules": {"default": {"sources": {"death": true, "send": false}}}}""")
            // With death on and send off, /back skips the spot before the send and returns to the
            // death spot, 30 64 30.
            it.run("/mmc reload", "move Alice 30 64 30", "kill Alice", "/warps teleport spawn Alice", "Alice: /back",
                "Alice: /warps create p2").has("Warp p2 created in $OVERWORLD at 30 64 30")
        }
    }

    private companion object {
        const val OVERWORLD = "minecraft:overworld"
        const val NETHER = "minecraft:the_nether"
    }
}
