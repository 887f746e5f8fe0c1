/*
 * Parses the text into a JSON tree and walks it together with the descriptor, adding each finding
 * to one shared list as it goes. At each node the walk first unwraps inline types, then handles
 * null, then compares the value's JSON form with the nature implied by the descriptor's kind, and
 * only then descends into properties, map values or list items. Each descent extends a path string
 * through FindingPath, so a finding points at the exact spot in the file.
 */
package fr.norrafen.manymanycommands.files

import fr.norrafen.manymanycommands.rules.common.CommonMessages
import fr.norrafen.manymanycommands.rules.file.FileFinding
import fr.norrafen.manymanycommands.rules.file.FindingPath
import fr.norrafen.manymanycommands.rules.message.Fragment
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.longOrNull

/**
 * Reports where a JSON document does not have the shape its descriptor expects: values of the
 * wrong nature and unknown keys. A text that is not JSON at all gives no finding.
 */
object DocumentDiagnosis {
    /** Comments are read as the store reads them. */
    @OptIn(ExperimentalSerializationApi::class)
    private val JSON = Json { allowComments = true }

    /**
     * The walk starts at the root with an empty path, and text that fails to parse returns an
     * empty list instead of throwing.
     */
    fun findings(text: String, descriptor: SerialDescriptor): List<FileFinding> {
        val root: JsonElement = try {
            // Removing a leading byte order mark lets a file saved with one still parse.
            JSON.parseToJsonElement(text.removePrefix("\uFEFF"))
        } catch (e: SerializationException) {
            return emptyList()
        }

        return buildList { inspect(root, descriptor, "", this) }
    }

    private fun inspect(
        element: JsonElement,
        descriptor: SerialDescriptor,
        path: String,
        findings: MutableList<FileFinding>,
    ) {
        // An inline value is checked against its single wrapped element, except for a null where
        // the inline type itself is nullable, which the null check below then accepts.
        if (descriptor.isInline && !(element is JsonNull && descriptor.isNullable)) {
            inspect(element, descriptor.getElementDescriptor(0), path, findings);
            return
        }

        // An explicit null is only accepted where the descriptor is nullable.
        if (element is JsonNull) {
            if (!descriptor.isNullable) findings += wrongNature(path, descriptor)
            return
        }

        // A value of the wrong nature is reported once, without looking inside it.
        if (!hasNature(element, descriptor)) {
            findings += wrongNature(path, descriptor)
            return
        }

        // Primitive and other leaf kinds stop here once their nature has passed.
        when (descriptor.kind) {
            StructureKind.CLASS, StructureKind.OBJECT -> {
                for ((key, value) in element as JsonObject) {
                    // getElementIndex gives UNKNOWN_NAME for a key the class does not declare.
                    val index = descriptor.getElementIndex(key)
                    if (index == CompositeDecoder.UNKNOWN_NAME) {
                        findings += FileFinding(
                            FindingPath.property(path, key),
                            null,
                            CommonMessages.FINDING_UNKNOWN_KEY.with(),
                        )
                    } else {
                        // Only keys present in the object are visited, so a property absent from
                        // the file gives no finding here.
                        inspect(value, descriptor.getElementDescriptor(index), FindingPath.property(path, key), findings)
                    }
                }
            }
            StructureKind.MAP -> {
                for ((key, value) in element as JsonObject) {
                    // Element 1 of a map descriptor describes the values, and keys are not
                    // checked.
                    inspect(value, descriptor.getElementDescriptor(1), FindingPath.entry(path, key), findings)
                }
            }
            StructureKind.LIST -> {
                for ((index, item) in (element as JsonArray).withIndex()) {
                    inspect(item, descriptor.getElementDescriptor(0), FindingPath.index(path, index), findings)
                }
            }
            else -> Unit
        }
    }

    /**
     * For example, with an integer descriptor 3 passes, while 3.5 (longOrNull is null) and "3" (a
     * string) are each reported. With a number descriptor, both 3 and 3.5 pass.
     */
    private fun hasNature(element: JsonElement, descriptor: SerialDescriptor): Boolean = when (natureOf(descriptor)) {
        // Leaves without a known nature (enums, chars) are not checked.
        null -> true
        CommonMessages.NATURE_TEXT -> element is JsonPrimitive && element.isString
        CommonMessages.NATURE_INTEGER -> element is JsonPrimitive && !element.isString && element.longOrNull != null
        CommonMessages.NATURE_BOOLEAN -> element is JsonPrimitive && !element.isString && element.booleanOrNull != null
        CommonMessages.NATURE_OBJECT -> element is JsonObject
        CommonMessages.NATURE_LIST -> element is JsonArray

        // Numbers.
        else -> element is JsonPrimitive && !element.isString && element.doubleOrNull != null
    }

    /**
     * Kinds left out here, such as enums, chars and polymorphic or contextual kinds, give null and
     * so skip the nature check.
     */
    private fun natureOf(descriptor: SerialDescriptor): Fragment? = when (descriptor.kind) {
        PrimitiveKind.STRING -> CommonMessages.NATURE_TEXT
        PrimitiveKind.BOOLEAN -> CommonMessages.NATURE_BOOLEAN
        PrimitiveKind.BYTE, PrimitiveKind.SHORT, PrimitiveKind.INT, PrimitiveKind.LONG -> CommonMessages.NATURE_INTEGER
        PrimitiveKind.FLOAT, PrimitiveKind.DOUBLE -> CommonMessages.NATURE_NUMBER
        StructureKind.CLASS, StructureKind.OBJECT, StructureKind.MAP -> CommonMessages.NATURE_OBJECT
        StructureKind.LIST -> CommonMessages.NATURE_LIST
        else -> null
    }

    private fun wrongNature(path: String, descriptor: SerialDescriptor): FileFinding {
        // A kind without a nature can only reach this point through a null where it is not
        // nullable, and its serial name is then shown as the expected type.
        val expected = natureOf(descriptor)?.with() ?: descriptor.serialName
        return FileFinding(
            path.ifEmpty { null },
            null,
            CommonMessages.FINDING_WRONG_NATURE.with(expected),
        )
    }
}
