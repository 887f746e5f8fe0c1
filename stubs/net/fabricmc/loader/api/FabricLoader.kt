// Stand-in for Fabric's loader: the mods described by the `fabric.mod.json` files on the class path.
package net.fabricmc.loader.api

import java.nio.file.Files
import java.nio.file.Path
import java.util.Optional
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class FabricLoader private constructor(gameDirectory: Path) {
    val configDir: Path = Files.createDirectories(gameDirectory.resolve("config"))
    private val mods: List<JsonObject> = javaClass.classLoader.getResources("fabric.mod.json").toList()
        .map { Json.parseToJsonElement(it.readText()).jsonObject }

    fun getModContainer(id: String): Optional<ModContainer> = Optional.ofNullable(
        mods.firstOrNull { it.text("id") == id }?.let { ModContainer(ModMetadata(id, Version(it.text("version")))) },
    )

    /** A new instance of each class the mods name under [key]. */
    fun <T> getEntrypoints(key: String, type: Class<T>): List<T> =
        mods.flatMap { it["entrypoints"]?.jsonObject?.get(key)?.jsonArray.orEmpty() }.map {
            // Only plain class-name strings work here: an entry given as an object with `value`,
            // which Fabric accepts, throws.
            type.cast(Class.forName(it.jsonPrimitive.content, true, type.classLoader).getDeclaredConstructor().newInstance())
        }

    private fun JsonObject.text(key: String) = getValue(key).jsonPrimitive.content

    companion object {
        private lateinit var instance: FabricLoader

        fun getInstance() = instance

        /** A loader for a new run in [gameDirectory]. */
        internal fun load(gameDirectory: Path) {
            instance = FabricLoader(gameDirectory)
        }
    }
}

class ModContainer(val metadata: ModMetadata)

class ModMetadata(val id: String, val version: Version)

class Version(val friendlyString: String)
