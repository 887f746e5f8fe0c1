/*
 * Covers how the mod's JSON files are created, checked, reported, reloaded and kept across
 * restarts, then tests the readers, rule tables and message patterns on their own. Server tests
 * place files under config/manymanycommands or world/manymanycommands, before a start or between a
 * start and a reload. They then look in the log or command output for each refused file together
 * with the JSON path and line of its fault. The later tests call HomesRules, HomesRulesFile,
 * TextPattern and TextCatalog directly, building written rules in memory or in a temporary file.
 */
package fr.norrafen.manymanycommands

import fr.norrafen.manymanycommands.files.homes.HomesRulesFile
import fr.norrafen.manymanycommands.files.message.TextCatalog
import fr.norrafen.manymanycommands.rules.back.BackMessages
import fr.norrafen.manymanycommands.rules.common.CommonMessages
import fr.norrafen.manymanycommands.rules.file.FileReading
import fr.norrafen.manymanycommands.rules.groups.GroupsMessages
import fr.norrafen.manymanycommands.rules.homes.HomesMessages
import fr.norrafen.manymanycommands.rules.homes.HomesRules
import fr.norrafen.manymanycommands.rules.message.Language
import fr.norrafen.manymanycommands.rules.message.TextPattern
import fr.norrafen.manymanycommands.rules.mod.ModMessages
import fr.norrafen.manymanycommands.rules.ruleset.Quota
import fr.norrafen.manymanycommands.rules.ruleset.QuotaClock
import fr.norrafen.manymanycommands.rules.ruleset.WrittenQuota
import fr.norrafen.manymanycommands.rules.ruleset.WrittenRules
import fr.norrafen.manymanycommands.rules.tpa.TpaMessages
import fr.norrafen.manymanycommands.rules.warps.WarpsMessages
import fr.norrafen.manymanycommands.rules.wild.WildMessages
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.exists
import kotlin.io.path.readText
import kotlin.io.path.writeText
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class StartupAndFilesTest {
    @TempDir
    lateinit var dir: Path

    /**
     * Unlike the top-level has, every part must appear in the same line, which lets a check pair a
     * speaker tag such as "[Alice]" with the text that speaker received. Being declared in the
     * class, this version is the one these tests call.
     */
    private fun List<String>.has(vararg parts: String) =
        assertTrue(any { line -> parts.all { it in line } }, "missing ${parts.toList()} in $this")

    @Test
    fun `the mod loads, writes the shipped files, opens the world and logs the refused files`() {
        val world = dir.resolve("world/manymanycommands").createDirectories()
        // "players" holds a number where an object is expected, so the world homes file is refused
        // and must stay byte for byte as written.
        val broken = "{\n  \"schema-version\": 1,\n  \"players\": 3\n}"
        world.resolve("homes.json").writeText(broken)
        TestServer.config(dir, "rules/warps.json", "{\n  \"rules\": {\n    \"default\": { \"delay\": -1 }\n  }\n}")
        TestServer(dir).use {
            val log = it.output()
            log.has("ManyManyCommands 1.0.0 loaded")
            log.has("rules/warps.json refused")
            log.has("rules[default].delay (line 3): -1 is not allowed")
            log.has("shipped settings are in use")
            log.has("world/homes.json refused")
            log.has("players (line 3): Wrong type, expected an object")
        }
        // Every shipped config and data file the test did not write is created on the first start.
        listOf("settings", "groups", "rules/homes", "rules/back", "rules/wild", "rules/tpa", "data/players", "data/memberships")
            .forEach { assertTrue(dir.resolve("config/manymanycommands/$it.json").exists(), it) }
        // The other world files are created, while the broken homes.json is left untouched, as the
        // following line checks.
        listOf("warps", "back", "wild", "tpa").forEach { assertTrue(world.resolve("$it.json").exists(), it) }
        assertEquals(broken, world.resolve("homes.json").readText())
    }

    @Test
    fun `the status shows the version, the source, each file and the groups report`() {
        // vip points to a homes set gold that rules/homes.json lacks, and the membership names a
        // group staff that groups.json does not define. Both show up in the status report as
        // findings rather than as refusals.
        TestServer.config(dir, "groups.json", """{"groups": {"vip": {"rules": {"homes": "gold"}}}}""")
        TestServer.config(dir, "data/memberships.json",
            """{"players": {"00000000-0000-0000-0000-000000000001": {"name": "Bob", "group": "staff"}}}""")
        // An unknown top-level key is enough to refuse rules/back.json.
        TestServer.config(dir, "rules/back.json", """{"colour": 1}""")
        TestServer(dir).use {
            // Carl is not an operator, so neither command name is available to him. Afterwards the
            // console runs the status without being an operator.
            val out = it.run("join Alice op", "join Carl", "Alice: /mmc", "Carl: /manymanycommands")
            out.has("[Alice]", "ManyManyCommands 1.0.0")
            out.has("[Alice]", "Permission source: internal")
            out.has("[Alice]", "rules/homes.json: valid")
            out.has("[Alice]", "rules/back.json: refused")
            out.has("[Alice]", "world/tpa.json: valid")
            out.has("[Alice]", "Group staff is not defined but has 1 member.")
            out.has("[Alice]", "Group vip: the homes rule set gold doesn't exist.")
            out.has("[Carl]", "Unknown or incomplete command")
            it.run("/manymanycommands").has("[console]", "data/memberships.json: valid")
        }
    }

    @Test
    fun `a reload applies or refuses each file and names the settings awaiting a restart`() {
        // The files are changed while the server runs, so only the reload reads them.
        TestServer(dir).use {
            // Both alias settings are accepted but only reported as awaiting a restart. The next
            // start shows the effect: /mmc is gone while /manymanycommands still answers.
            TestServer.config(dir, "settings.json", """{"mmc-alias": false}""")
            TestServer.config(dir, "rules/warps.json", """{"aliases": false}""")
            TestServer.config(dir, "rules/homes.json", "{\n  \"rules\": {\n    \"default\": {\"max-homes\": -1}\n  }\n}")
            TestServer.config(dir, "rules/back.json", "{\n  \"enabled\": true\n  \"rules\": {}\n}")
            // The top level is an array instead of an object, so tpa.json is refused.
            dir.resolve("world/manymanycommands/tpa.json").writeText("[]")
            val out = it.run("/mmc reload")
            out.has("settings.json reloaded.")
            out.has("rules/homes.json refused:")
            out.has("rules[default].max-homes (line 3): -1 is not allowed")
            out.has("rules/back.json refused:")
            out.has("Line 3: Unreadable")
            out.has("world/tpa.json refused:")
            out.has("The setting mmc-alias takes effect after a restart.")
            out.has("In rules/warps.json, the setting aliases takes effect after a restart.")
        }
        TestServer(dir).use {
            it.run("/mmc").has("Unknown or incomplete command")
            // The homes rules still hold -1 on disk, so the next start refuses them as well.
            it.run("/manymanycommands").has("rules/homes.json: refused")
        }
    }

    @Test
    fun `a joining player is recorded and warned while the shipped settings are in place`() {
        // Schema version 2 is above what is read, so the settings are refused and the shipped ones
        // are used. Only operators are warned about this when they join.
        TestServer.config(dir, "settings.json", """{"schema-version": 2}""")
        // Defines vip with no content, so the later group set has a group to name.
        TestServer.config(dir, "groups.json", """{"groups": {"vip": {}}}""")
        TestServer(dir).use {
            it.output().has("schema-version (line 1): Schema version 2 is too recent")
            val out = it.run("join Alice op", "join Bob", "Alice: /homes create base")
            out.has("[Alice]", "shipped settings are in use")
            assertFalse(out.any { "[Bob]" in it }, "$out")
        }
        val players = dir.resolve("config/manymanycommands/data/players.json").readText()
        // Both players joined, so both are on record even though only Alice was warned.
        assertTrue("Alice" in players && "Bob" in players, players)
        // Each data file is read back after a restart: Bob on record, his membership, Alice's home.
        TestServer(dir).use { it.run("/mmc group set Bob vip").has("Bob is now in group vip") }
        TestServer(dir).use {
            // The third start must read back the membership set in the second one and the home
            // Alice made in the first.
            it.run("/mmc group of Bob").has("Bob is in group vip")
            it.run("join Alice", "Alice: /homes").has("[Alice]", "base")
        }
    }

    @Test
    fun `rules tables find faults by path and rule sets inherit from the default one`() {
        // default sets max-homes and delay. gold overrides max-homes, adds a playtime quota and
        // inherits the rest.
        val sets = mapOf(
            "default" to mapOf("max-homes" to 5L, "delay" to 0L),
            "gold" to mapOf("max-homes" to 9L, "quota" to WrittenQuota(2, 60, "playtime")),
        )
        val written = WrittenRules(1, mapOf("aliases" to false), sets)
        // Schema version 2, the set name Bad, a negative cooldown and a quota with 0 uses, no
        // period and clock "moon" each give findings. They are listed in the order the paths below
        // expect.
        val faulty = WrittenRules(2, emptyMap(), sets + ("Bad" to mapOf("cooldown" to -1L, "quota" to WrittenQuota(0, null, "moon"))))
        assertEquals(emptyList<Any>(), HomesRules.findings(written))
        assertEquals(
            listOf("schema-version", "rules[Bad]", "rules[Bad].cooldown", "rules[Bad].quota.uses", "rules[Bad].quota", "rules[Bad].quota.clock"),
            HomesRules.findings(faulty).map { it.path },
        )
        val rules = HomesRules.values(written)
        val gold = rules.sets.getValue("gold")
        assertEquals(listOf(5L, 9L), listOf(rules.default[HomesRules.maxHomes], gold[HomesRules.maxHomes]))
        assertEquals(0L, gold[HomesRules.delay])
        // Neither set writes a cooldown, so gold gets the shipped value 10.
        assertEquals(10L, gold[HomesRules.cooldown])
        // The written clock "playtime" becomes QuotaClock.PLAYTIME, and default has no quota at
        // all.
        assertEquals(Quota(2, 60, QuotaClock.PLAYTIME), gold[HomesRules.quota])
        assertNull(rules.default[HomesRules.quota])
        // setFor returns the stored set object itself, which assertSame checks, and gives default
        // when the predicate holds for nothing.
        assertSame(gold, HomesRules.setFor(rules) { it.name == "manymanycommands.rules.homes.gold" })
        assertSame(rules.default, HomesRules.setFor(rules) { false })
        // Only aliases differs from the shipped rules, so it is the one setting waiting for a
        // restart.
        assertEquals(listOf("aliases"), HomesRules.awaitingRestart(rules, HomesRules.shipped))
    }

    @Test
    fun `a refused file names each fault with its path and line`() {
        val file = dir.resolve("homes.json")
        // Writes the trimmed text and reads it back. The cast fails the test if the file is
        // accepted.
        fun findings(text: String) = (HomesRulesFile.read(file.apply { writeText(text.trimIndent()) }) as FileReading.Refused)
            .findings.map { Triple(it.path, it.line, it.text) }
        val wrongType = CommonMessages.FINDING_WRONG_NATURE
        assertEquals(
            listOf(
                Triple("colour", 3, CommonMessages.FINDING_UNKNOWN_KEY.with()),
                Triple("rules[default].delay", 5, wrongType.with(CommonMessages.NATURE_INTEGER.with())),
                Triple("rules[gold].forbidden-dimensions[1]", 7, wrongType.with(CommonMessages.NATURE_TEXT.with())),
            ),
            findings("""
                {
                  // a comment
                  "colour": "red",
                  "rules": {
                    "default": {"delay": "soon"},
                    "gold": {
                      "forbidden-dimensions": ["minecraft:the_end", 4]
                    }
                  }
                }"""),
        )
        assertEquals(listOf(Triple("rules[default].max-homes", 4, "-1")),
            findings("{\n  \"schema-version\": 1,\n  \"rules\": {\n    \"default\": {\"max-homes\": -1}\n  }\n}")
                .map { Triple(it.first, it.second, it.third.arguments[0].toString()) })
        findings("{\n  \"enabled\": true\n  \"aliases\": true\n}").single().let {
            assertEquals(null to 3, it.first to it.second)
            assertEquals(CommonMessages.FINDING_UNREADABLE.key, it.third.key)
        }
    }

    @Test
    fun `patterns take their arguments in order or by position`() {
        // Positional slots can reverse the order, %% gives one percent sign, and a slot with no
        // matching argument stays as written.
        assertEquals("b a 50% %3\$s", TextPattern.fill("%2\$s %1\$s 50%% %3\$s", listOf("a", "b")))
        // Plain %s slots take the arguments in order and stop when the list runs out.
        assertEquals("x y %s", TextPattern.fill("%s %s %s", listOf("x", "y")))
        // The count is the highest slot used: the first %s is slot 1 and %3$s raises it to 3. %%
        // is not a slot.
        assertEquals(3, TextPattern.argumentCount("%s %3\$s %%"))
        // Two plain %s give 2, and the %% between them is ignored.
        assertEquals(2, TextPattern.argumentCount("%s 100%% %s"))
    }

    @Test
    fun `each declared message key is in both language files with the same slots`() {
        val catalog = TextCatalog.load()
        val declared = listOf(CommonMessages, ModMessages, HomesMessages, WarpsMessages, BackMessages,
            WildMessages, TpaMessages, GroupsMessages).flatMap { it.keys }
        // Each language file must hold exactly the declared keys, so an extra key fails the test
        // as well as a missing one.
        for (language in Language.entries) assertEquals(declared.toSet(), catalog.keys(language), "$language")
        for (key in declared) {
            val slots = Language.entries.map { TextPattern.argumentCount(catalog.pattern(it, key)) }
            // The slot count of each key must match across languages, so each pattern takes the
            // same arguments in every language.
            assertEquals(1, slots.toSet().size, key)
        }
    }
}
