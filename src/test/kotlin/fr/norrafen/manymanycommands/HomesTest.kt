/*
 * Exercises home management in two ways: whole server scripts through TestServer, and direct calls
 * on PlayerHomes, HomesListing and their HomesChange or HomesTeleport results. Server tests write
 * rules files before the start and read the world's homes.json after the server closes to check
 * persistence. Direct tests share `rules` (max-homes 1, homes forbidden in the Nether, departures
 * forbidden from the End) and `at`, which puts every position at 1.5, 64, -1.5 so that only the
 * dimension differs. Each group of calls is arranged so that the expected refusal is the first
 * check that fails, which pins down the order in which the checks run.
 */
package fr.norrafen.manymanycommands

import fr.norrafen.manymanycommands.rules.common.CommonMessages
import fr.norrafen.manymanycommands.rules.common.DurationWording
import fr.norrafen.manymanycommands.rules.common.Position
import fr.norrafen.manymanycommands.rules.homes.HomesActor
import fr.norrafen.manymanycommands.rules.homes.HomesChange
import fr.norrafen.manymanycommands.rules.homes.HomesListing
import fr.norrafen.manymanycommands.rules.homes.HomesMessages
import fr.norrafen.manymanycommands.rules.homes.HomesRules
import fr.norrafen.manymanycommands.rules.homes.HomesTeleport
import fr.norrafen.manymanycommands.rules.homes.PlayerHomes
import fr.norrafen.manymanycommands.rules.message.Message
import fr.norrafen.manymanycommands.rules.ruleset.Quota
import fr.norrafen.manymanycommands.rules.ruleset.RuleValues
import java.nio.file.Path
import kotlin.io.path.readText
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class HomesTest {
    /**
     * JUnit fills this with a fresh temporary directory for each test method, so every server
     * starts empty.
     */
    @TempDir
    lateinit var dir: Path

    @Test
    fun `own homes are managed, travelled to, fed to back and kept over a restart`() {
        // Allows 2 homes with no delay or cooldown, forbids homes in the Nether and departures
        // from the End. The back rules have no delay, so /back completes within the same script.
        TestServer.config(dir, "rules/homes.json", """{"rules": {"default": {"delay": 0, "cooldown": 0,
            "max-homes": 2, "forbidden-dimensions": ["$NETHER"], "forbidden-departure-dimensions": ["$END"]}}}""")
        TestServer.config(dir, "rules/back.json", """{"rules": {"default": {"delay": 0}}}""")
        TestServer(dir).use {
            // Traced: base is created at 0 64 0 and its duplicate refused. two is created at 10 64
            // 10, c is refused as a third home and n is refused in the Nether. /home base is
            // refused from the End, and /home fails with no default. /home base then works, /back
            // returns to 50 64 50, and /homes move puts two there.
            it.run("join Alice", "Alice: /homes create base", "Alice: /homes create base", "move Alice 10 64 10",
                "Alice: /sethome two", "Alice: /homes create c", "move Alice 5 64 5 $NETHER", "Alice: /homes create n",
                "move Alice 5 64 5 $END", "Alice: /home base", "move Alice 50 64 50 $OVERWORLD", "Alice: /home",
                "Alice: /home base", "Alice: /back", "Alice: /homes move two", "Alice: /homes rename base first",
                "Alice: /homes default two", "Alice: /delhome nope",
            ).has("Home base created in $OVERWORLD at 0 64 0", "A home named base already exists",
                "Home two created", "You can only have 2 homes", "Homes are not allowed in $NETHER",
                "You can't go to a home from $END", "You have no default home", "You arrived at home base",
                "Home two moved to $OVERWORLD at 50 64 50", "Home base renamed to first", "two is now your default home",
                "There is no home named nope")
        }
        // After the restart both homes, the rename and the default must survive, and the listing
        // shows 2 of 2 before first is deleted.
        TestServer(dir).use {
            it.run("join Alice", "Alice: /homes", "Alice: /delhome first")
                .has("Your homes (2/2)", "- first {", "- two (default)", "Home first deleted")
        }
        // Read after the second server closed, so the deletion must have been written to disk.
        assertTrue("\"first\"" !in dir.resolve("world/manymanycommands/homes.json").readText())
    }

    @Test
    fun `an administrator manages the homes of another player with a placement`() {
        TestServer.config(dir, "rules/homes.json",
            """{"rules": {"default": {"delay": 0, "forbidden-dimensions": ["$NETHER"]}}}""")
        TestServer(dir).use {
            // Alice, without op, cannot use the player subcommand. Bob, as op, places adm in the
            // Nether despite the forbidden dimension, and far at y 999 is refused as outside the
            // world. The line without a "Name:" prefix runs from the console and sends Alice
            // herself to adm.
            val out = it.run("join Alice", "join Bob op", "Alice: /homes player Bob list",
                "Bob: /homes player Alice create adm 1 70 1 0 0 $NETHER", "Bob: /homes player Alice create far 1 999 1",
                "Bob: /homes player Alice move adm 7 64 7", "Bob: /homes player Alice teleport adm",
                "/homes player Alice teleport adm Alice", "Bob: /homes player Alice list",
                "Bob: /homes player Nobody list", "Alice: /homes", "Bob: /homes player Alice delete adm", "Alice: /homes")
            out.has("[Alice] chat red: Unknown or incomplete command", "Home adm of Alice created in $NETHER at 1 70 1",
                "This position is outside the world", "Home adm of Alice moved to $OVERWORLD at 7 64 7",
                "[Bob] chat green: You arrived at home adm of Alice", "[Alice] chat gold: You were sent to home adm of Alice",
                "1 player sent to home adm of Alice", "Homes of Alice (1)", "Unknown player: Nobody",
                "[Alice] chat gold: - adm", "Home adm of Alice deleted", "[Alice] chat gold: No homes.")
        }
    }

    @Test
    fun `placements are refused in order and an administrator passes the fences`() {
        // Holds one home, so with max-homes 1 any new name for the owner reaches the limit.
        val one = PlayerHomes(mapOf("a" to at(OVERWORLD)))
        val admin = HomesActor.Administrator("Alice")
        // A name with a space is refused first, before any placement check.
        assertEquals(refused(CommonMessages.NAME_INVALID.with()), one.create("a b", at(OVERWORLD), rules))
        // The trailing lambda returns false to mark the position as outside the world. The owner
        // is still refused for the Nether, so the dimension fence comes before the bounds check.
        assertEquals(refused(HomesMessages.FORBIDDEN_DIMENSION.with(NETHER)), one.create("b", at(NETHER), rules) { false })
        // Overworld is allowed, so the refusal comes from the limit, and the message carries the
        // limit value 1.
        assertEquals(refused(HomesMessages.LIMIT_REACHED_ONE.with(1L)), one.create("b", at(OVERWORLD), rules))
        // An administrator passes the dimension fence, but a name already in use is still refused.
        assertEquals(refused(HomesMessages.ALREADY_EXISTS.with("a")), one.create("a", at(NETHER), rules, admin))
        // A new name from an administrator passes the fences and the limit, but still fails the
        // bounds check.
        assertEquals(refused(CommonMessages.PLACEMENT_OUT_OF_BOUNDS.with()), one.create("b", at(NETHER), rules, admin) { false })
        // With the default bounds check the administrator adds a Nether home beyond max-homes 1.
        // The result therefore holds both names.
        assertEquals(setOf("a", "b"), (one.create("b", at(NETHER), rules, admin) as HomesChange.Applied).homes.homes.keys)

        // move refuses an absent name before it looks at the position.
        assertEquals(refused(HomesMessages.ABSENT.with("z")), one.move("z", at(OVERWORLD), rules))
        assertEquals(refused(HomesMessages.FORBIDDEN_DIMENSION.with(NETHER)), one.move("a", at(NETHER), rules) { false })
        // An administrator's move still fails the bounds check, and with the default check it
        // moves a into the Nether.
        assertEquals(refused(CommonMessages.PLACEMENT_OUT_OF_BOUNDS.with()), one.move("a", at(NETHER), rules, admin) { false })
        assertEquals(at(NETHER), (one.move("a", at(NETHER), rules, admin) as HomesChange.Applied).homes["a"])

        // b is the designated default home.
        val two = PlayerHomes(mapOf("a" to at(OVERWORLD), "b" to at(END)), "b")
        assertEquals(refused(HomesMessages.SAME_NAME.with("a")), two.rename("a", "a"))
        assertEquals(refused(HomesMessages.ALREADY_EXISTS.with("b")), two.rename("a", "b"))
        assertEquals(refused(HomesMessages.ABSENT.with("z")), two.rename("z", "y"))
        // Renaming the default home carries the designation to the new name.
        assertEquals("c", (two.rename("b", "c") as HomesChange.Applied).homes.designated)
        // Deleting the default home clears the designation to null.
        assertEquals(null, (two.delete("b") as HomesChange.Applied).homes.designated)
        assertEquals(refused(HomesMessages.ABSENT.with("z")), two.designate("z"))
    }

    @Test
    fun `teleports are refused by the first failed restriction`() {
        // m lies in a dimension that go's availability lambda reports as missing.
        val two = PlayerHomes(mapOf("a" to at(OVERWORLD), "m" to at("mod:mars")))
        // Fixes the rules and dimension availability. The trailing lambda returns the seconds
        // still to wait, which the quota check uses.
        fun go(name: String?, from: String = OVERWORLD, quota: Quota? = null, wait: Long = 0,
            actor: HomesActor = HomesActor.Owner) =
            two.teleport(name, from, rules, { it != "mod:mars" }, quota, actor) { wait }
        // With two homes and none designated, no name means there is no default to go to.
        assertEquals(HomesTeleport.Refused(HomesMessages.NO_DEFAULT.with()), go(null))
        // A single home is used when no name is given, even though it is not designated.
        assertEquals(HomesTeleport.Target("a", at(OVERWORLD)), PlayerHomes(mapOf("a" to at(OVERWORLD)))
            .teleport(null, OVERWORLD, rules, { true }, null) { 0 })
        // An absent name is refused before the End departure fence.
        assertEquals(HomesTeleport.Refused(HomesMessages.ABSENT.with("z")), go("z", END))
        assertEquals(HomesTeleport.Refused(HomesMessages.DEPARTURE_FORBIDDEN.with(END)), go("m", END))
        // An administrator skips the departure fence.
        assertEquals(HomesTeleport.Target("a", at(OVERWORLD)), go("a", END, actor = HomesActor.Administrator("Al")))
        // The missing dimension is reported with its id and then the home name.
        assertEquals(HomesTeleport.Refused(HomesMessages.DIMENSION_MISSING.with("mod:mars", "m")), go("m"))
        // A wait of 30 seconds against Quota(2, 60) refuses with the use count 2 and the worded 30
        // seconds. The same quota with a wait of 0 lets the teleport through.
        assertEquals(HomesTeleport.Refused(HomesMessages.quotaReached(2, DurationWording.text(30))),
            go("a", quota = Quota(2, 60), wait = 30))
        assertEquals(HomesTeleport.Target("a", at(OVERWORLD)), go("a", quota = Quota(2, 60)))
    }

    @Test
    fun `listings are sorted, mark the default and click to the right teleport`() {
        // An empty set of homes gives the header with 0 of 3, followed by the empty line.
        assertEquals(listOf(HomesMessages.LIST_HEADER.with(0, 3L), HomesMessages.LIST_EMPTY.with()),
            HomesListing.messages(PlayerHomes(), 3))
        val homes = PlayerHomes(mapOf("b" to at(OVERWORLD), "a" to at(NETHER)), "b")
        val own = HomesListing.messages(homes, 3)
        // The homes come out sorted, a before b, and b uses a separate key because it is the
        // default.
        assertEquals(listOf(HomesMessages.LIST_HEADER.key, HomesMessages.LIST_HOME.key, HomesMessages.LIST_DEFAULT_HOME.key),
            own.map(Message::key))
        // Each home line's only argument is the name.
        assertEquals(listOf("a", "b"), own.drop(1).map { it.text.arguments.single() })
        assertEquals("/homes teleport a", own[1].interaction?.clickCommand)
        // The hover shows whole coordinates rounded down: 1.5 gives 1 and -1.5 gives -2.
        assertEquals(HomesMessages.LIST_POSITION.with(NETHER, 1, 64, -2), own[1].interaction?.hover)
        // Another player's listing has a header with the owner and the count but no limit, and its
        // click commands go through the player subcommand.
        val of = HomesListing.messagesOf("Alice", homes)
        assertEquals(HomesMessages.LIST_HEADER_OF_PLAYER.with("Alice", 2), of[0])
        assertEquals("/homes player Alice teleport b", of[2].interaction?.clickCommand)
    }

    private fun refused(message: Message) = HomesChange.Refused(message)

    /**
     * Only the dimension varies. The coordinates are fixed and yaw and pitch are 0.
     */
    private fun at(dimension: String) = Position(dimension, 1.5, 64.0, -1.5, 0f, 0f)

    private companion object {
        const val OVERWORLD = "minecraft:overworld"
        const val NETHER = "minecraft:the_nether"
        const val END = "minecraft:the_end"
        // Starts from each rule's shipped value, and the map on the right of + overrides max-homes
        // and the two dimension lists.
        val rules = RuleValues(HomesRules.rules.associateWith { it.shipped } + mapOf(HomesRules.maxHomes to 1L,
            HomesRules.forbiddenDimensions to setOf(NETHER), HomesRules.forbiddenDepartureDimensions to setOf(END)))
    }
}
