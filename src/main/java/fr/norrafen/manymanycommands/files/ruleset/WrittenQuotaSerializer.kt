/*
 * Converts the quota settings to and from a name-keyed map, leaving any setting that was not
 * written as null rather than filling in a default.
 */
package fr.norrafen.manymanycommands.files.ruleset

import fr.norrafen.manymanycommands.rules.ruleset.WrittenQuota
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** The counting settings, keeping only what was written. */
internal object WrittenQuotaSerializer : KSerializer<WrittenQuota> {
  private val keys = KnownKeysSerializer(
    "manymanycommands.rules.quota",
    listOf(
      "uses" to Long.serializer(),
      "period" to Long.serializer(),
      "clock" to String.serializer(),
    ),
  )

  override val descriptor: SerialDescriptor get() = keys.descriptor

  override fun deserialize(decoder: Decoder): WrittenQuota {
    val read = decoder.decodeSerializableValue(keys)
    // A key missing from the decoded map gives null, and each cast must match the serializer
    // paired with that key above.
    return WrittenQuota(read["uses"] as Long?, read["period"] as Long?, read["clock"] as String?)
  }

  /**
   * Null fields are filtered out, so a quota with only uses set encodes just that one key.
   */
  override fun serialize(encoder: Encoder, value: WrittenQuota) = encoder.encodeSerializableValue(
    keys,
    mapOf(
      "uses" to value.uses,
      "period" to value.period,
      "clock" to value.clock,
    ).filterValues { it != null },
  )
}
