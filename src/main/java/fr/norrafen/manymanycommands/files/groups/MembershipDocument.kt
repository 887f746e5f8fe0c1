/*
 * Serializable form of one membership entry; each field defaults to null, so an absent JSON key
 * decodes without error.
 */
package fr.norrafen.manymanycommands.files.groups

import fr.norrafen.manymanycommands.rules.groups.WrittenMembership
import kotlinx.serialization.Serializable

@Serializable
data class MembershipDocument(
    val name: String? = null,
    val group: String? = null,
    val allow: List<String>? = null,
    val deny: List<String>? = null,
) {
    fun toWritten() = WrittenMembership(
        name = name, group = group, allow = allow, deny = deny,
    )

    companion object {
        // Copies each field of written back, the inverse of toWritten.
        fun of(written: WrittenMembership) = MembershipDocument(
            name = written.name,
            group = written.group,
            allow = written.allow,
            deny = written.deny,
        )
    }
}
