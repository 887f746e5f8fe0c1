package fr.norrafen.manymanycommands.files

import fr.moulou.storify.JsonFormat
import fr.moulou.storify.core.StoreFactory
import fr.moulou.storify.utils.AtomicFiles
import fr.norrafen.manymanycommands.MOD_ID
import fr.norrafen.manymanycommands.rules.file.FileFinding
import fr.norrafen.manymanycommands.rules.file.FileReading
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.io.IOException
import java.io.UncheckedIOException
import java.nio.file.Path

/**
 * Reads and writes the mod's configuration files.
 */
object DataStore {
    @PublishedApi
    internal val LOGGER: Logger = LoggerFactory.getLogger(MOD_ID)

    /**
     * The JSON format every file is written with: pretty-printed, with default values encoded
     * and null values left out.
     */
    @PublishedApi
    internal val WRITER = JsonFormat(
        Json {
            prettyPrint = true
            encodeDefaults = true
            explicitNulls = false
        },
    )

    /** Reads the file at [path] as a [DOCUMENT], then checks the result with [check]. */
    inline fun <reified DOCUMENT : Any> read(
        path: Path,
        noinline check: (DOCUMENT) -> List<FileFinding>,
    ): FileReading<DOCUMENT> = SettingsStore.read(path, serializer<DOCUMENT>().descriptor, check) { validator ->
        StoreFactory.openFromConstructor(
            DOCUMENT::class,
            serializer<DOCUMENT>(),
            path.toString(),
            JsonFormat(),
            SettingsStore.CONFIG,
            validator = validator,
        )
    }

    /** Writes [document] to [path] atomically, with the serializer of [DOCUMENT]. */
    inline fun <reified DOCUMENT : Any> write(path: Path, document: DOCUMENT) {
        // The serializer is resolved here from the reified type, then the work moves to the
        // non-inline overload so the try/catch is not copied into every caller.
        write(path, serializer<DOCUMENT>(), document)
    }

    /**
     * Writes [document] to [path] with [serializer], through a temporary file. A failure is
     * logged rather than thrown.
     */
    @PublishedApi
    internal fun <DOCUMENT : Any> write(
        path: Path,
        serializer: SerializationStrategy<DOCUMENT>,
        document: DOCUMENT,
    ) {
        try {
            AtomicFiles.write(path, LOGGER) { temp ->
                WRITER.encodeToPath(serializer, document, temp)
            }
        } catch (error: IOException) {
            LOGGER.error("[ManyManyCommands] Cannot write {}", path, error)
        } catch (error: UncheckedIOException) {
            // UncheckedIOException is not a subclass of IOException, so it needs its own catch;
            // any other exception still propagates to the caller.
            LOGGER.error("[ManyManyCommands] Cannot write {}", path, error)
        }
    }
}
