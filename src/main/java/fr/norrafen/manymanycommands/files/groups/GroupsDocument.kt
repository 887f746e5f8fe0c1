package fr.norrafen.manymanycommands.files.groups

import fr.norrafen.manymanycommands.rules.data.DataRules
import fr.norrafen.manymanycommands.rules.groups.Groups
import fr.norrafen.manymanycommands.rules.groups.WrittenGroup
import fr.norrafen.manymanycommands.rules.groups.WrittenGroups
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The groups file as written; by default it holds the shipped groups: the default group alone. */
@Serializable
data class GroupsDocument(
    @SerialName("schema-version") val schemaVersion: Int = DataRules.SCHEMA_VERSION,
    @SerialName("groups") val groups: Map<String, GroupDocument> = mapOf(Groups.DEFAULT_GROUP to GroupDocument()),
) {
    /**
     * The default map applies only when the `groups` key is absent. A file that writes `{}` yields
     * no groups here.
     */
    fun toWritten() = WrittenGroups(schemaVersion, groups.mapValues { it.value.toWritten() })
}

/** One group as written: the rule set of each family it decides, then its `allow` and `deny` lists. */
@Serializable
data class GroupDocument(
    @SerialName("rules") val rules: Map<String, String> = emptyMap(),
    @SerialName("allow") val allow: List<String> = emptyList(),
    @SerialName("deny") val deny: List<String> = emptyList(),
) {
    /**
     * Rule sets stay keyed by family name, as text. The lists keep their written order, duplicates
     * included.
     */
    fun toWritten() = WrittenGroup(rules, allow, deny)
}
