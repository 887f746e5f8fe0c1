package fr.norrafen.manymanycommands

import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.writeText
import net.minecraft.server.DedicatedServer
import org.junit.jupiter.api.Assertions.assertTrue

/**
 * The stand-in server run in [gameDirectory] for a test, as the README starts it: everything it
 * prints (messages, command errors and the log) is kept to be read back.
 */
class TestServer(val gameDirectory: Path) : AutoCloseable {
    private val bytes = ByteArrayOutputStream()
    /**
     * Autoflush makes each line readable at once from the byte buffer.
     */
    private val out = PrintStream(bytes, true, Charsets.UTF_8)
    private val previous = System.out
    private val server: DedicatedServer

    init {
        // Redirected before the server is built, so its log lands in the buffer too.
        System.setOut(out)
        server = DedicatedServer(gameDirectory, out)
        server.start()
    }

    /** Runs the console [lines] and returns what they printed. */
    fun run(vararg lines: String): List<String> {
        // Only lines printed after this point are returned; empty lines are never counted.
        val start = output().size
        lines.forEach(server::line)
        return output().drop(start)
    }

    /** Everything printed since the start. */
    fun output(): List<String> = bytes.toString(Charsets.UTF_8).lines().filter { it.isNotEmpty() }

    override fun close() {
        // The server stops before System.out is restored, so its last output is still caught.
        server.stop()
        System.setOut(previous)
    }

    companion object {
        /** Writes [text] to the mod's config file [name] (e.g. `rules/homes.json`) before a start. */
        fun config(gameDirectory: Path, name: String, text: String) {
            val file = gameDirectory.resolve("config/manymanycommands").resolve(name)
            file.parent.createDirectories()
            // trimIndent drops a leading blank line, so line numbers in findings count from the
            // opening brace.
            file.writeText(text.trimIndent())
        }
    }
}

/** Asserts that each of [parts] stands in one of the printed lines. */
fun List<String>.has(vararg parts: String) =
    parts.forEach { part -> assertTrue(any { part in it }, "missing '$part' in $this") }
