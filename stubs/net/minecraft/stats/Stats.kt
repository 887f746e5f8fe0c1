// Stand-in for Minecraft's statistics: the custom ones (play time) of a player, kept in the world's stats folder.
package net.minecraft.stats

import java.nio.file.Files
import java.nio.file.Path
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import net.minecraft.resources.Identifier

object Stats {
    /** Counts ticks. */
    val PLAY_TIME = Identifier.parse("play_time")
    val CUSTOM = StatType()
}

class StatType {
    fun get(value: Identifier) = Stat(value)
}

data class Stat(val value: Identifier)

/** The values of one player, read from and saved to [file]. */
class ServerStatsCounter(private val file: Path) {
    private val values = HashMap<Stat, Int>()

    init {
        if (Files.exists(file)) {
            Json.parseToJsonElement(Files.readString(file)).jsonObject.forEach { (id, value) ->
                values[Stats.CUSTOM.get(Identifier.parse(id))] = value.jsonPrimitive.int
            }
        }
    }

    fun getValue(stat: Stat): Int = values[stat] ?: 0

    internal fun increment(stat: Stat, amount: Int) {
        values.merge(stat, amount, Int::plus)
    }

    internal fun save() {
        Files.createDirectories(file.parent)
        // Saves a flat id-to-value object, unlike the game's stats file, which nests values by
        // stat type.
        Files.writeString(file, JsonObject(values.entries.associate { (stat, value) -> stat.value.toString() to JsonPrimitive(value) }).toString())
    }
}
