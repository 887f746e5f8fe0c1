package fr.norrafen.manymanycommands.files

import fr.moulou.storify.JsonFormat
import fr.moulou.storify.StoreDecodeException
import fr.moulou.storify.StorifyException
import fr.moulou.storify.core.Store
import fr.moulou.storify.core.StoreConfig
import fr.moulou.storify.core.StoreFactory
import fr.moulou.storify.validation.ErrorPath
import fr.moulou.storify.validation.JsonLineLocator
import fr.moulou.storify.validation.ValidationContext
import fr.moulou.storify.validation.ValidationError
import fr.moulou.storify.validation.ValidationException
import fr.moulou.storify.validation.Validator
import fr.norrafen.manymanycommands.rules.common.CommonMessages
import fr.norrafen.manymanycommands.rules.file.FileFinding
import fr.norrafen.manymanycommands.rules.file.FileReading
import java.io.IOException
import java.nio.file.Path
import kotlin.io.path.readText
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.serializer

/**
 * A settings file, read through Storify so it arrives already typed: either applied whole,
 * or refused with one finding per failing location.
 */
object SettingsStore {
    /**
     * The shared store configuration every settings file is opened with: JSON comments
     * allowed, under the kit's own namespace.
     */
    val CONFIG: StoreConfig = StoreConfig(
        backupBeforeSave = false,
        allowComments = true,
        storeNamespace = "manymanycommands",
    )

    /**
     * Reads a settings file as its serializable shape, or as the set of findings the
     * checker named.
     */
    inline fun <reified DOCUMENT> read(
        path: Path,
        noinline check: (DOCUMENT) -> List<FileFinding>,
    ): FileReading<DOCUMENT> = read(path, serializer<DOCUMENT>().descriptor, check) { validator ->
        StoreFactory.createFromConstructor<DOCUMENT>(
            stringPath = path.toString(),
            format = JsonFormat(),
            config = CONFIG,
            validator = validator,
        )
    }

    /**
     * The store-opening core behind every document read: open through Storify with the
     * checker as validator, and fall back to the field-naming diagnosis when the decode halts.
     */
    @PublishedApi
    internal fun <DOCUMENT> read(
        path: Path,
        descriptor: SerialDescriptor,
        check: (DOCUMENT) -> List<FileFinding>,
        open: (Validator<DOCUMENT>) -> Store<DOCUMENT>,
    ): FileReading<DOCUMENT> = try {
        // Closing the store through use is safe because its data is taken before the block
        // returns.
        open(FindingsValidator(check)).use { FileReading.Applied(it.data) }
    } catch (wrongStructure: ValidationException) {
        // Each error's rejected value is the finding FindingsValidator passed in, so located can
        // cast it back.
        FileReading.Refused(wrongStructure.errors.map(::located))
    } catch (halted: StoreDecodeException) {
        // A halted decode gets the field-naming diagnosis rather than a single unreadable finding.
        FileReading.Refused(diagnose(path, descriptor, halted))
    } catch (failure: StorifyException) {
        // No line is known for these failures, so the finding carries none.
        FileReading.Refused(listOf(unreadable(failure, line = null)))
    } catch (failure: IOException) {
        FileReading.Refused(listOf(unreadable(failure, line = null)))
    }

    /** Storify's rejected value IS the finding gated at load (a program value, not JSON). */
    private fun located(error: ValidationError): FileFinding =
        (error.rejectedValue as FileFinding).copy(line = error.line)

    /**
     * The field-naming diagnosis: the document's raw text resolved through the
     * serializable's descriptor into findings, each placed on its line. When none is found,
     * or the text cannot be read again, the decode failure itself.
     */
    private fun diagnose(path: Path, descriptor: SerialDescriptor, failure: StoreDecodeException): List<FileFinding> {
        val text = try {
            path.readText()
        } catch (_: IOException) {
            // If the text cannot be read a second time, fall back to the decode failure's own
            // line.
            return listOf(unreadable(failure, failure.line))
        }
        // The text is split once, and every line lookup below shares that split.
        val lines = text.lines()
        val findings = DocumentDiagnosis.findings(text, descriptor).map { finding ->
            finding.copy(line = lineOf(lines, finding.path))
        }
        // Refused always carries at least one finding, even when the diagnosis names no field.
        return findings.ifEmpty { listOf(unreadable(failure, failure.line)) }
    }

    /** The line an error path points at, or null when there is no path or it cannot be located. */
    private fun lineOf(lines: List<String>, path: String?): Int? = path?.let { location ->
        runCatching { JsonLineLocator.lineOf(lines, ErrorPath.parse(location)) }.getOrNull()
    }

    /** One finding for a file that could not be read: the failure's first message line, or its class name. */
    private fun unreadable(failure: Exception, line: Int?): FileFinding {
        // A wrapped failure is reported through its cause.
        val cause = failure.cause ?: failure
        // Only the first line of a multi-line message is kept, trimmed; a blank message falls back
        // to the class name.
        val message = cause.message?.lineSequence()?.firstOrNull()?.trim().orEmpty()
            .ifEmpty { cause::class.simpleName.orEmpty() }
        return FileFinding(path = null, line = line, text = CommonMessages.FINDING_UNREADABLE.with(message))
    }

    /** The semantic check's verdict replayed into Storify's validator, every finding kept. */
    private class FindingsValidator<DOCUMENT>(
        private val check: (DOCUMENT) -> List<FileFinding>,
    ) : Validator<DOCUMENT> {
        override fun validate(data: DOCUMENT, ctx: ValidationContext) {
            // The finding itself is passed as the rejected value so it survives unchanged, with
            // its text key as the error code.
            for (finding in check(data)) ctx.addError(finding.path, finding.text.key, finding)
        }
    }
}
