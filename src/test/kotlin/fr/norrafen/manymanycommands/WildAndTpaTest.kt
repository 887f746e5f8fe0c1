/*
 * Tests random teleport (/wild) and teleport requests (tpa) two ways. Some tests drive a
 * TestServer with scripts whose output is checked in English and, for players joined with fr_fr,
 * in French. Others call WildZone.draw and TpaRequests directly, with a seeded Random and fixed
 * Instants, so that every case is exact. The server tests also restart on the same temporary
 * directory to check what was saved.
 */
package fr.norrafen.manymanycommands

import fr.norrafen.manymanycommands.rules.ruleset.RuleValues
import fr.norrafen.manymanycommands.rules.tpa.RequestKind
import fr.norrafen.manymanycommands.rules.tpa.TpaAnswer
import fr.norrafen.manymanycommands.rules.tpa.TpaMessages
import fr.norrafen.manymanycommands.rules.tpa.TpaRequests
import fr.norrafen.manymanycommands.rules.tpa.TpaRules
import fr.norrafen.manymanycommands.rules.tpa.TpaSending
import fr.norrafen.manymanycommands.rules.wild.Bounds
import fr.norrafen.manymanycommands.rules.wild.Column
import fr.norrafen.manymanycommands.rules.wild.WildZone
import java.nio.file.Path
import java.time.Instant
import java.util.UUID
import kotlin.io.path.readText
import kotlin.math.abs
import kotlin.random.Random
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class WildAndTpaTest {
    @TempDir
    lateinit var dir: Path

    @Test
    fun `wild lands in the ring, counts its quota, shares the timed window and refuses the nether`() {
        TestServer.config(dir, "rules/wild.json", """{"rules": {"default": {"delay": 0, "cooldown": 0}}}""")
        TestServer(dir).use {
            // Alice's /wild, /rtp and /wild timed use her three allowed teleports, and her fourth
            // /wild hits the limit. Bob's timed draw joins the shared point, and his /wild from
            // the nether is refused.
            val out = it.run("join Alice", "join Bob fr_fr", "Alice: /wild", "Alice: /rtp", "Alice: /wild timed",
                "Alice: /wild", "Bob: /wild timed", "move Bob 0 64 0 minecraft:the_nether", "Bob: /wild")
            // Pulls x y z out of each landing message in either language.
            val landed = out.mapNotNull { line -> LANDED.find(line)?.groupValues?.drop(1)?.map(String::toLong) }
            // Four landings are expected: Alice's three plus Bob's timed one.
            assertEquals(4, landed.size, "$out")
            // The ring is square, measured by the larger of |x| and |z|, so the corners beyond
            // 10000 on a diagonal are still excluded.
            landed.forEach { (x, y, z) -> assertTrue(y == 64L && maxOf(abs(x), abs(z)) in 4000..10000, "$landed") }
            // Alice's and Bob's timed draws must share one spot.
            assertEquals(landed[2], landed[3])
            out.has("/wild timed sends other players", "Limit of 3 random teleports reached",
                "Vous avez rejoint le point partagé", "Impossible d'utiliser /wild depuis minecraft:the_nether")
        }
        // The persisted count is Alice's three uses.
        assertTrue("\"uses\": 3" in dir.resolve("world/manymanycommands/wild.json").readText())
    }

    @Test
    fun `tpa requests are sent, answered, refused, expired and dropped, told to both sides`() {
        // A delay of 1 leaves room to cancel a teleport by damage, and a lifetime of 2 lets "wait
        // 3" expire a request.
        TestServer.config(dir, "rules/tpa.json",
            """{"request-lifetime": 2, "rules": {"default": {"delay": 1, "cooldown": 0}}}""")
        TestServer(dir).use {
            it.run("join Alice", "join Bob", "join Carol fr_fr")
            // A bare /tpaaccept takes Carol's request, the later one. Since it is a tpahere, Bob
            // is the one moving, so hurting him cancels it and Carol hears about it in French.
            it.run("Alice: /tpa Alice", "Alice: /tpa Bob", "Carol: /tpahere Bob", "Bob: /tpaaccept", "hurt Bob")
                .has("request to yourself", "Alice wants to teleport to you", "{click: /tpaaccept Alice}",
                    "{click: /tpadeny Alice}", "You accepted the request of Carol", "Teleport cancelled",
                    "Bob n'a pas été téléporté : il a subi des dégâts")
            // Resending to Bob is refused by the per-contact interval, yet Alice's first request
            // is still pending and can be accepted. "wait 2" outlasts the delay.
            it.run("Alice: /tpa Bob", "Bob: /tpaaccept Alice", "wait 2")
                .has("Wait 1 minute before sending Bob", "You teleported to Bob", "Alice teleported to you")
            // The second cancel finds nothing left.
            it.run("Carol: /tpa Alice", "Alice: /tpadeny Carol", "Bob: /tpa Carol", "Bob: /tpacancel", "Bob: /tpacancel")
                .has("You denied the request of Carol", "Alice a refusé votre demande", "Bob a annulé sa demande",
                    "You have no request to cancel")
            // Alice's request outlives the lifetime of 2 and expires on both sides. Bob's request
            // is dropped when he leaves.
            it.run("Alice: /tpa Carol", "wait 3", "Bob: /tpa Alice", "leave Bob", "wait 1", "Carol: /tpatoggle")
                .has("Your request to Carol has expired", "La demande de Alice a expiré",
                    "Bob disconnected: the request is cancelled", "Vous ne recevez plus")
        }
        TestServer(dir).use {
            // Carol's toggle survives the restart.
            it.run("join Alice", "join Carol", "Alice: /tpa Carol").has("Carol doesn't accept requests")
        }
    }

    @Test
    fun `the wild zone draws evenly every ring column inside the border and nothing else`() {
        // The ring holds columns at Chebyshev distance 1 to 2 from 0,0. That is a 5×5 square minus
        // its center, so 24 columns.
        val zone = WildZone(0, 0, 1, 2)
        val random = Random(1)
        // 4800 draws over 24 columns expect 200 each; the range 120 to 280 allows the spread.
        val counts = List(4800) { zone.draw(Bounds(-100, 100, -100, 100), random)!! }.groupingBy { it }.eachCount()
        assertEquals(24, counts.size)
        assertTrue(counts.keys.all { it in zone } && counts.values.all { it in 120..280 }, "$counts")
        // Bounds appear to be minX, maxX, minZ, maxZ. Only x = 2 is both in bounds and in the
        // ring, which leaves z from -2 to 2, five columns.
        val east = List(300) { zone.draw(Bounds(2, 50, -50, 50), random) }.toSet()
        assertEquals((-2L..2L).map { Column(2, it) }.toSet(), east)
        // The only column in these bounds is the excluded center.
        assertNull(zone.draw(Bounds(0, 0, 0, 0), random))
        // All of x from 3 to 9 lies outside an outer distance of 2.
        assertNull(zone.draw(Bounds(3, 9, -9, 9), random))
        // An inner distance of 0 keeps the center, so bounds holding only that column must return
        // it.
        assertEquals(Column(5, 7), WildZone(5, 7, 0, 3).draw(Bounds(5, 5, 7, 7), random))
    }

    @Test
    fun `tpa requests keep the interval per contact, replace the sender's previous one and expire at the deadline`() {
        val requests = TpaRequests()
        // Requests live 30 seconds, and a sender must wait 60 seconds between requests to the same
        // contact.
        val settings = RuleValues(mapOf(TpaRules.requestLifetime to 30L, TpaRules.requestInterval to 60L))
        val (a, b, c) = List(3) { UUID.randomUUID() }
        fun send(from: UUID, to: UUID?, at: Long, closed: Boolean = false) = requests.send(
            from, "x", to, "y", RequestKind.TPA, closed, settings, null, { 0 }, Instant.EPOCH.plusSeconds(at))
        // Casting a Sent result here fails the test.
        fun refusal(sending: TpaSending) = (sending as TpaSending.Refused).message.key

        assertEquals(TpaMessages.SELF.key, refusal(send(a, a, 0)))
        assertEquals(TpaMessages.NOT_CONNECTED.key, refusal(send(a, null, 0)))
        assertEquals(TpaMessages.CLOSED.key, refusal(send(a, b, 0, closed = true)))
        val first = (send(a, b, 0) as TpaSending.Sent).request
        // 59 is within 60 seconds of the first request to b.
        assertEquals(TpaMessages.TOO_SOON.key, refusal(send(a, b, 59)))
        // A request to another contact is allowed at 10 but replaces a's pending request to b.
        val second = send(a, c, 10) as TpaSending.Sent
        assertEquals(first, second.cancelled)
        assertTrue(requests.received(b).isEmpty())
        send(c, b, 20)
        assertEquals(TpaMessages.NONE_FROM.key, (requests.answer(b, a, "x") as TpaAnswer.Refused).message.key)
        requests.consume(second.request)
        // The interval runs from sending, not answering: 10 + 60 = 70, so 69 is still too soon
        // after consume.
        assertEquals(TpaMessages.TOO_SOON.key, refusal(send(a, c, 69)))
        assertEquals(c, (requests.answer(b, null, null) as TpaAnswer.Request).request.requester)
        // At exactly 60 the interval has passed, so the request is allowed.
        send(a, b, 60)
        // With requests from c at 20 and a at 60, an unnamed answer picks a.
        assertEquals(a, (requests.answer(b, null, null) as TpaAnswer.Request).request.requester)
        // c's request, sent at 20, expires at its deadline of 50 exactly.
        assertEquals(listOf(c), requests.expire(Instant.EPOCH.plusSeconds(50)).map { it.requester })
        assertTrue(requests.expire(Instant.EPOCH.plusSeconds(89)).isEmpty())
        // a's request, sent at 60, expires at 90 and not before.
        assertEquals(listOf(a), requests.expire(Instant.EPOCH.plusSeconds(90)).map { it.requester })
    }

    private companion object {
        val LANDED = Regex("""(?:landed at|atterri en) (-?\d+) (-?\d+) (-?\d+)""")
    }
}
