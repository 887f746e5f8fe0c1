// Replaces Storify's AtomicFiles: a file replaced whole, never left half-written.
package fr.moulou.storify.utils

import org.slf4j.Logger
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import kotlin.io.path.createParentDirectories
import kotlin.io.path.deleteIfExists

object AtomicFiles {
    /** Lets [block] write a temporary file beside [path], then moves it onto [path] in one step. */
    fun write(path: Path, logger: Logger, block: (Path) -> Unit) {
        path.createParentDirectories()
        val temp = Files.createTempFile(path.parent, path.fileName.toString(), ".tmp")
        try {
            block(temp)
            Files.move(temp, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
            logger.debug("Wrote {}", path)
        } finally {
            temp.deleteIfExists()
        }
    }
}
