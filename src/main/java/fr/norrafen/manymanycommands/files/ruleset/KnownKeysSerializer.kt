package fr.norrafen.manymanycommands.files.ruleset

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * A [Map] serialized as an object with a fixed set of known, optional fields — used for a ruleset
 * document (the top-level settings + `rules`), for a set, and for a rule's switches. Absent entries
 * are skipped on encode and missing ones absent on decode; keys not in [keys] are dropped on encode.
 */
class KnownKeysSerializer(
    serialName: String,
    private val keys: List<Pair<String, KSerializer<*>>>
) : KSerializer<Map<String, Any?>> {
    /**
     * Each element's index is its position in keys, and deserialize maps a decoded index back to
     * its key through that. Marking every element optional lets a document leave out any field.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor(serialName) {
        keys.forEach { (key, serializer) ->
            element(key, serializer.descriptor, isOptional = true)
        }
    }

    override fun deserialize(decoder: Decoder): Map<String, Any> {
        val composite = decoder.beginStructure(descriptor)
        val out = linkedMapOf<String, Any>()
        while (true) {
            val index = composite.decodeElementIndex(descriptor)
            // Only fields present in the input are decoded, so a missing field leaves no entry in
            // the map rather than a null.
            if (index == CompositeDecoder.DECODE_DONE) break
            @Suppress("UNCHECKED_CAST")
            out[keys[index].first] = composite.decodeSerializableElement(
                descriptor, index, keys[index].second as KSerializer<Any>
            )
        }
        composite.endStructure(descriptor)
        return out
    }

    override fun serialize(encoder: Encoder, value: Map<String, Any?>) {
        val composite = encoder.beginStructure(descriptor)
        keys.forEachIndexed { index, (key, serializer) ->
            if (value.containsKey(key)) {
                @Suppress("UNCHECKED_CAST")
                composite.encodeSerializableElement(
                    descriptor, index, serializer as KSerializer<Any?>, value[key]
                )
            }
        }
        composite.endStructure(descriptor)
    }
}
