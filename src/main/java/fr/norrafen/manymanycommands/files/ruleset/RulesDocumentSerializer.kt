package fr.norrafen.manymanycommands.files.ruleset

import fr.norrafen.manymanycommands.rules.ruleset.DimensionsRule
import fr.norrafen.manymanycommands.rules.ruleset.IntegerRule
import fr.norrafen.manymanycommands.rules.ruleset.QuotaRule
import fr.norrafen.manymanycommands.rules.ruleset.Rule
import fr.norrafen.manymanycommands.rules.ruleset.RulesTable
import fr.norrafen.manymanycommands.rules.ruleset.SwitchRule
import fr.norrafen.manymanycommands.rules.ruleset.SwitchesRule
import fr.norrafen.manymanycommands.rules.ruleset.WrittenRules
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * The GENERIC document layer. [table] drives the document schema: `schema-version`, the
 * top-level settings, then `rules` at the bottom — a map of named sets, each an object with one
 * field per rule of the table. [wrap] builds the family's document from the read [WrittenRules].
 */
abstract class RulesDocumentSerializer<DOCUMENT : RulesDocument>(
    table: RulesTable,
    private val wrap: (WrittenRules) -> DOCUMENT,
) : KSerializer<DOCUMENT> {

    /** The serializer of a rule's value, chosen by its kind. */
    private fun serializerOf(rule: Rule<*, *>): KSerializer<*> = when (rule) {
        is SwitchRule -> Boolean.serializer()
        is IntegerRule -> Long.serializer()
        is DimensionsRule -> ListSerializer(String.serializer())
        is SwitchesRule -> KnownKeysSerializer(
            "manymanycommands.rules.${rule.key}",
            rule.switches.map { it to Boolean.serializer() }
        )
        is QuotaRule -> WrittenQuotaSerializer.nullable
    }

    // The sets serialize as a plain Map keyed by set name.
    private val sets: KSerializer<Map<String, Map<String, Any?>>> =
        MapSerializer(
            String.serializer(),
            KnownKeysSerializer("manymanycommands.rules.${table.family}.set",
                table.rules.map { it.key to serializerOf(it) }))

    /**
     * The field order is schema-version, then the settings, then rules last, and encoding writes
     * fields in this order.
     */
    private val document = KnownKeysSerializer(
        "manymanycommands.rules.${table.family}",
        listOf<Pair<String, KSerializer<*>>>(RulesTable.SCHEMA_VERSION_KEY to Int.serializer()) +
            table.settings.map { it.key to serializerOf(it) } +
            listOf<Pair<String, KSerializer<*>>>(RulesTable.RULES_KEY to sets))

    override val descriptor: SerialDescriptor
        get() = document.descriptor

    override fun deserialize(decoder: Decoder): DOCUMENT {
        val raw = decoder.decodeSerializableValue(document)
        // A document without a schema version is read as version 1.
        val version = raw[RulesTable.SCHEMA_VERSION_KEY] as Int? ?: 1
        // After these two keys are removed, only setting entries remain, since the document
        // declares no other fields.
        val settings = raw - RulesTable.SCHEMA_VERSION_KEY - RulesTable.RULES_KEY
        @Suppress("UNCHECKED_CAST")
        val sets = raw[RulesTable.RULES_KEY] as Map<String, Map<String, Any>>? ?: emptyMap()
        return wrap(WrittenRules(schemaVersion = version, settings = settings, sets = sets))
    }

    override fun serialize(encoder: Encoder, value: DOCUMENT) {
        val written = value.written
        // The schema version is always written, even when it was read as the default. Because
        // later map entries win, rules always comes from written.sets. Settings keys that the
        // table does not declare are dropped.
        encoder.encodeSerializableValue(document,
            mapOf<String, Any>(RulesTable.SCHEMA_VERSION_KEY to written.schemaVersion) +
                written.settings +
                (RulesTable.RULES_KEY to written.sets))
    }
}
