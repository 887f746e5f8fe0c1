// Replaces Storify's JsonFormat: the JSON a store reads and writes with.
package fr.moulou.storify

import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json
import java.nio.file.Path
import kotlin.io.path.writeText

/** The JSON of a store; by default pretty-printed with every value written, so an administrator can edit it. */
class JsonFormat(val json: Json = Json { prettyPrint = true; encodeDefaults = true }) {
    /** Writes [value] to [path] with [serializer]. */
    fun <T> encodeToPath(serializer: SerializationStrategy<T>, value: T, path: Path) =
        path.writeText(json.encodeToString(serializer, value))
}
