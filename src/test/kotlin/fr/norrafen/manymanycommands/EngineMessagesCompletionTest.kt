/*
 * Drives whole scenarios through a TestServer, whose run takes scripted lines such as join, move,
 * wait, setblock or a player's command and returns the output lines; it checks delays,
 * cancellations, arrival surveys, stored quota use, translated messages and completion, and also
 * tests ArrivalRules, QuotaRules, Cooldowns, ImmobilityDelay, CancellationCause and
 * LanguageSetting directly. Each scenario writes its config before the server starts and closes
 * the server through use.
 */
package fr.norrafen.manymanycommands

import fr.norrafen.manymanycommands.rules.message.Language
import fr.norrafen.manymanycommands.rules.message.LanguageSetting
import fr.norrafen.manymanycommands.rules.ruleset.Quota
import fr.norrafen.manymanycommands.rules.ruleset.QuotaClock
import fr.norrafen.manymanycommands.rules.teleport.ArrivalDanger
import fr.norrafen.manymanycommands.rules.teleport.ArrivalRules
import fr.norrafen.manymanycommands.rules.teleport.ArrivalSurvey
import fr.norrafen.manymanycommands.rules.teleport.CancellationCause
import fr.norrafen.manymanycommands.rules.teleport.Cooldowns
import fr.norrafen.manymanycommands.rules.teleport.DelayStep
import fr.norrafen.manymanycommands.rules.teleport.ImmobilityDelay
import fr.norrafen.manymanycommands.rules.teleport.QuotaRules
import fr.norrafen.manymanycommands.rules.teleport.QuotaUsage
import fr.norrafen.manymanycommands.rules.teleport.Spot
import java.nio.file.Path
import java.time.Instant
import java.util.UUID
import kotlin.io.path.readText
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class EngineMessagesCompletionTest {
    /**
     * JUnit fills this with a fresh temporary directory for each test, hence lateinit.
     */
    @TempDir
    lateinit var dir: Path

    /** Bob, at the spawn, with a home `far` at 10 64 10. */
    private fun TestServer.withFarHome() =
        run("join Bob", "move Bob 10.5 64 10.5", "Bob: /homes create far", "move Bob 0.5 64 0.5")

    @Test
    fun `a teleport counts down, is cancelled by moves, hurts, death, dimension or leaving, then arrives and cools down`() {
        // A one-second delay, a 60-second cooldown and a quota of two uses per 3600 seconds,
        // counted on the play-time clock.
        TestServer.config(dir, "rules/homes.json", """{"rules": {"default": {"delay": 1, "cooldown": 60,
            "quota": {"uses": 2, "period": 3600, "clock": "playtime"}}}}""")
        TestServer(dir).use { s ->
            s.withFarHome()
            // Each try starts a teleport to far and then runs the disturbing lines during the
            // delay; the 0.2-second waits give the server time to notice the change.
            fun tries(vararg then: String) = s.run("Bob: /homes teleport far", *then)
            tries().has("[Bob] action bar gold: Teleporting in 1 second, don't move.")
            tries("move Bob 3 64 3", "wait 0.2").has("[Bob] chat red: Teleport cancelled: you moved.")
            tries("hurt Bob").has("Teleport cancelled: you took damage.")
            tries("kill Bob").has("Teleport cancelled: you died.")
            tries("move Bob 0.5 64 0.5 minecraft:the_nether", "wait 0.2").has("Teleport cancelled: you changed dimension.")
            s.run("move Bob 0.5 64 0.5")
            // Leaving mid-delay cancels; Bob rejoins so that the next try can run.
            tries("leave Bob", "wait 0.2", "join Bob")
            // Waiting 1.3 seconds outlasts the one-second delay, so this try arrives and starts
            // the cooldown.
            assertTrue("You arrived at home far" in tries("wait 1.3").last())
            // The 60 seconds of cooldown are worded as one minute, and this refused try leaves the
            // stored uses at 1.
            tries().has("chat red: You can teleport again in 1 minute.")
        }
        // Only the arrival counted, in seconds of play time.
        val usage = Regex(""""clock": "playtime",\s*"window-start": \d{1,2},\s*"uses": 1\s""")
        // The file is read after use has closed the server.
        assertTrue(usage in dir.resolve("world/manymanycommands/homes.json").readText())
    }

    @Test
    fun `the survey refuses an arrival in a wall, in lava or fire, or over the void`() {
        // No delay and no cooldown, so attempts resolve at once and can follow each other.
        TestServer.config(dir, "rules/homes.json", """{"rules": {"default": {"delay": 0, "cooldown": 0}}}""")
        TestServer(dir).use { s ->
            s.withFarHome()
            // Blocks set at x 10 and z 10, the block of home far, stay in the world across
            // attempts, so each case builds on the one before.
            fun attempt(vararg blocks: String) =
                s.run(*blocks.map { "setblock 10 $it" }.toTypedArray(), "Bob: /homes teleport far").last()
            assertTrue("chat red: The arrival spot is obstructed." in attempt("64 10 stone"))
            assertTrue("next to lava or fire" in attempt("64 10 lava"))
            assertTrue("next to lava or fire" in attempt("64 10 air", "65 10 fire"))
            // With 65 cleared and the three blocks below the feet emptied, nothing supports the
            // arrival.
            assertTrue("over the void" in attempt("65 10 air", "63 10 air", "62 10 air", "61 10 air"))
            // Water at 61 counts as support, so the arrival goes through.
            assertTrue("You arrived at home far" in attempt("61 10 water"))
        }
    }

    @Test
    fun `arrival rules put a wall first, then lava or fire, then a missing or too deep support`() {
        fun danger(wall: Boolean, hot: Boolean, depth: Int?) =
            ArrivalRules.danger(false) { ArrivalSurvey(wall, hot, depth) }
        // An exempt player gets no danger and the survey is never called, since calling it would
        // throw.
        assertNull(ArrivalRules.danger(true) { error("an exempt player is not surveyed") })
        assertEquals(ArrivalDanger.OBSTRUCTED, danger(true, true, null))
        assertEquals(ArrivalDanger.LAVA_OR_FIRE, danger(false, true, 1))
        assertEquals(ArrivalDanger.VOID, danger(false, false, null))
        // Support deeper than SUPPORT_DEPTH counts as void, while exactly SUPPORT_DEPTH is still
        // accepted.
        assertEquals(ArrivalDanger.VOID, danger(false, false, ArrivalRules.SUPPORT_DEPTH + 1))
        assertNull(danger(false, false, ArrivalRules.SUPPORT_DEPTH))
    }

    @Test
    fun `quota windows count uses on their own clock and reopen after the period`() {
        // Runs once per clock; the last check's single assumes that QuotaClock has exactly two
        // entries.
        for (clock in QuotaClock.entries) {
            val quota = Quota(2, 100, clock)
            assertEquals(0L, QuotaRules.waitSeconds(quota, null, 50))
            val first = QuotaRules.afterUse(quota, null, 50)
            assertEquals(QuotaUsage(clock, 50, 1), first)
            assertEquals(0L, QuotaRules.waitSeconds(quota, first, 60))
            val full = QuotaRules.afterUse(quota, first, 60)
            assertEquals(QuotaUsage(clock, 50, 2), full)
            // With 2 of 2 uses, the window opened at 50 ends at 150, so at 60 the wait is 150 - 60
            // = 90 seconds.
            assertEquals(90L, QuotaRules.waitSeconds(quota, full, 60))
            // At 150 the window has just ended: there is no wait, and the next use opens a new
            // window at 150 with one use.
            assertEquals(0L, QuotaRules.waitSeconds(quota, full, 150))
            assertEquals(QuotaUsage(clock, 150, 1), QuotaRules.afterUse(quota, full, 150))
            // A window kept on the other clock does not count.
            assertEquals(0L, QuotaRules.waitSeconds(quota.copy(clock = QuotaClock.entries.single { it != clock }), full, 60))
        }
    }

    @Test
    fun `cooldowns count per family and round up, the countdown shows each second once, a drift over a block cancels`() {
        val bob = UUID.randomUUID()
        val t = Instant.EPOCH
        val cooldowns = Cooldowns()
        assertEquals(0L, cooldowns.remainingSeconds(bob, "homes", 10, t))
        cooldowns.start(bob, "homes", t)
        // 1 ms after the start, 9.999 seconds remain, which round up to 10.
        assertEquals(10L, cooldowns.remainingSeconds(bob, "homes", 10, t.plusMillis(1)))
        assertEquals(0L, cooldowns.remainingSeconds(bob, "warps", 10, t))
        assertEquals(0L, cooldowns.remainingSeconds(bob, "homes", 10, t.plusSeconds(10)))
        val delay = ImmobilityDelay(t, 2)
        // A two-second delay polled every 500 ms shows 2 at the start and 1 at the one-second
        // mark, then arrives at 2000 ms.
        assertEquals(listOf(DelayStep.Show(2), DelayStep.Wait, DelayStep.Show(1), DelayStep.Wait, DelayStep.Arrive),
            listOf(0L, 500, 1000, 1500, 2000).map { delay.step(t.plusMillis(it)) })
        val here = Spot("minecraft:overworld", 0.0, 64.0, 0.0)
        assertNull(CancellationCause.ofPosition(here, here.copy(x = 1.0)))
        assertEquals(CancellationCause.MOVED, CancellationCause.ofPosition(here, here.copy(x = 1.01)))
        assertEquals(CancellationCause.CHANGED_DIMENSION,
            CancellationCause.ofPosition(here, here.copy(dimension = "minecraft:the_nether")))
    }

    @Test
    fun `messages follow the language setting and the client, coloured by type, resolved for the console`() {
        // Bob's client is French, Carl's English; the console follows the machine unless a language is imposed.
        for ((language, french) in listOf("auto" to listOf(true, false), "fr" to listOf(true, true), "en" to listOf(false, false))) {
            // Each language gets its own game directory, so the settings of one run don't reach
            // the next.
            val game = dir.resolve(language)
            TestServer.config(game, "settings.json", """{"language": "$language"}""")
            TestServer(game).use { s ->
                val out = s.run("join Bob fr_fr", "join Carl", "Bob: /homes create base", "Carl: /homes teleport nope",
                    "Bob: /homes teleport", "/homes player Bob list")
                // french[0] decides Bob's lines, and french[1] decides Carl's and the console's;
                // the console listing shows base's position as block coordinates 0 64 0 in the
                // overworld.
                out.has(if (french[0]) "[Bob] chat green: Home base créé" else "[Bob] chat green: Home base created",
                    if (french[1]) "[Carl] chat red: Aucun home nommé nope." else "[Carl] chat red: There is no home named nope.",
                    if (french[0]) "[Bob] action bar gold: Téléportation dans 3 secondes" else "[Bob] action bar gold: Teleporting in 3 seconds",
                    "[console] chat gold: - base (", "(minecraft:overworld, 0 64 0)")
                // With auto, the console follows the machine's language, so its header is checked
                // only when a language is imposed.
                if (language != "auto") out.has(if (french[1]) "[console] chat gold: Homes de Bob" else "[console] chat gold: Homes of Bob")
                assertTrue(out.none { "manymanycommands." in it }, "a key reached the screen: $out")
            }
        }
        assertEquals(Language.FRENCH, LanguageSetting.AUTO.forConsole("fr"))
        // fr_CA resolves to French, while de_de falls back to English.
        assertEquals(Language.FRENCH, LanguageSetting.AUTO.forPlayer("fr_CA"))
        assertEquals(Language.ENGLISH, LanguageSetting.AUTO.forPlayer("de_de"))
    }

    @Test
    fun `arguments suggest homes, warps, keys, players, requesters, groups and nodes`() {
        TestServer(dir).use { s ->
            s.run("join Alice op", "join Bob", "Bob: /homes create base", "Bob: /homes create barn",
                "Alice: /warps create spawn", "Alice: /warps create shop", "Alice: /warps restrict shop vip", "Alice: /tpa Bob")
            fun complete(line: String) = s.run("complete $line").last().substringAfter("completion: ")
            // Only names starting with b are offered, in alphabetical order.
            assertEquals("barn, base", complete("Bob: /home b"))
            assertEquals("barn, base", complete("Alice: /homes player Bob delete "))
            assertEquals("Alice, Bob", complete("Alice: /homes player "))
            // Bob lacks the key vip, so he is not offered shop.
            assertEquals("spawn", complete("Bob: /warps teleport "))
            assertEquals("shop, spawn", complete("Alice: /warps delete "))
            assertEquals("vip", complete("Alice: /warps restrict spawn "))
            // Alice's pending request makes her Bob's only requester.
            assertEquals("Alice", complete("Bob: /tpaaccept "))
            assertEquals("default", complete("Alice: /mmc group set Bob "))
            assertTrue("manymanycommands.bypass.delay" in complete("Alice: /mmc permission allow Bob manymanycommands.b"))
            assertTrue("manymanycommands.rules.homes.default" in complete("Alice: /mmc permission deny Bob manymanycommands.r"))
        }
    }
}
